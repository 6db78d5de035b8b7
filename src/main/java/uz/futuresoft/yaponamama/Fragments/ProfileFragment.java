/*
 * Turns the TITLES string resources into a plain text list. When a row is tapped, it opens the
 * activity at the same index in SCREENS with the custom enter and exit animations.
 */
package uz.futuresoft.yaponamama.Fragments;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import uz.futuresoft.yaponamama.Activities.AboutActivity;
import uz.futuresoft.yaponamama.Activities.CashbackActivity;
import uz.futuresoft.yaponamama.Activities.HistoryActivity;
import uz.futuresoft.yaponamama.Activities.LanguageActivity;
import uz.futuresoft.yaponamama.Activities.ProfileActivity;
import uz.futuresoft.yaponamama.R;

/**
 * The profile tab of a signed-in user: entries that open the personal data, the order history,
 * the cashback card, the language and the about screens.
 */
public class ProfileFragment extends Fragment {

    private Context mContext;

    /**
     * Parallel to SCREENS: entry i opens SCREENS[i]. Adding, removing or reordering an entry in
     * one array needs the same change in the other, or a tap opens the wrong screen or runs past
     * the end.
     */
    private static final int[] TITLES = {R.string.personalData, R.string.history, R.string.cashBack, R.string.language, R.string.about};
    private static final Class<?>[] SCREENS = {ProfileActivity.class, HistoryActivity.class, CashbackActivity.class, LanguageActivity.class, AboutActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mContext = getContext();

        // Resolved when the view is made, so each entry uses the resources in force at that time.
        String[] entries = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            entries[i] = getResources().getString(TITLES[i]);
        }

        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, entries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped row's position, which matches the index in entries because the
                // ArrayAdapter shows them in order.
                Intent intent = new Intent(mContext, SCREENS[i]);
                ActivityOptions options = ActivityOptions
                        .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                startActivity(intent, options.toBundle());
            }
        });

        return view;
    }
}
