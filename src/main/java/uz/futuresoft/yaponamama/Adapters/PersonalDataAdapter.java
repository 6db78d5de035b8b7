/*
 * Feeds a ListView two-line rows from PersonalData items, with the label on top and the value
 * below, reusing recycled row views.
 */
package uz.futuresoft.yaponamama.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import uz.futuresoft.yaponamama.Models.PersonalData;

/**
 * ListView adapter for the personal data rows: the label above its value.
 */
public class PersonalDataAdapter extends BaseAdapter {
    private final Context context;
    private final List<PersonalData> values;

    public PersonalDataAdapter(Context context, List<PersonalData> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they carry nothing about the row itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // A new row is inflated only when the ListView has none to recycle; the built-in
            // layout holds text1 and text2.
            rowView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        // Both text views are overwritten here, so a recycled row shows nothing from the item it
        // held before.
        PersonalData detail = values.get(position);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(detail.getLabel());
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(detail.getValue());

        return rowView;
    }
}
