/*
 * Feeds a ListView one text row per Language, reusing recycled row views.
 */
package uz.futuresoft.yaponamama.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import uz.futuresoft.yaponamama.Models.Language;

/**
 * ListView adapter that shows each language under its own name.
 */
public class LanguageAdapter extends BaseAdapter {
    private final Context context;
    private final List<Language> values;

    public LanguageAdapter(Context context, List<Language> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        // Reads the list given at construction on each call, so changes to that list show after
        // notifyDataSetChanged.
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflates only when there is no view to recycle; a reused view came from this same
            // layout, so it has text1.
            rowView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        ((TextView) rowView.findViewById(android.R.id.text1)).setText(values.get(position).getName());

        return rowView;
    }
}
