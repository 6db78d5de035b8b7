/*
 * Lists every saved Restaurants record by name and cover, and opens RestaurantActivity for the one
 * tapped. The adapter is built once around the list field. updateList therefore refills that same
 * list object in place and notifies the adapter, instead of making a new list. updateList may be
 * called from outside at any time, but it does nothing until onCreateView has set the views.
 */
package uz.futuresoft.yaponamama.Fragments;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uz.futuresoft.yaponamama.Activities.RestaurantActivity;
import uz.futuresoft.yaponamama.Adapters.ImageTitleAdapter;
import uz.futuresoft.yaponamama.Models.Restaurants;
import uz.futuresoft.yaponamama.R;

/**
 * The restaurants tab: each restaurant's name and cover. A tap opens the restaurant.
 */
public class RestaurantsFragment extends Fragment {

    private Context mContext;

    private RecyclerView recyclerView;
    private TextView empty;
    private ImageTitleAdapter<Restaurants> adapter;
    /**
     * Shared with the adapter, so it must be changed in place and never reassigned.
     */
    private List<Restaurants> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mContext = getContext();

        recyclerView = view.findViewById(R.id.recycler_view);
        empty = view.findViewById(R.id.empty);

        // The anonymous subclass supplies the title text, the image and the click action for each
        // row.
        adapter = new ImageTitleAdapter<Restaurants>(list) {
            @Override
            protected String getTitle(Restaurants item) {
                return item.getName();
            }

            @Override
            protected String getImage(Restaurants item) {
                return item.getCover();
            }

            @Override
            protected void onItemClick(Restaurants item) {
                Intent intent = new Intent(mContext, RestaurantActivity.class);
                // The extra named "id" carries getSid(), which is the value RestaurantActivity
                // receives.
                intent.putExtra("id", item.getSid());
                // Applies the custom enter and exit animations to the opened activity instead of
                // the default transition.
                ActivityOptions options = ActivityOptions
                        .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                startActivity(intent, options.toBundle());
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The first fill happens here, after the adapter is attached, because updateList returns
        // early while recyclerView is still null.
        updateList();
        return view;
    }

    /**
     * Rereads the restaurants. Before the view exists it does nothing: the list is read when the
     * view is made.
     */
    public void updateList() {
        if (recyclerView == null) return;

        list.clear();
        // Clearing and then adding keeps the list instance the adapter holds, so the notify below
        // shows the new rows.
        list.addAll(Restaurants.listAll(Restaurants.class));

        // With no rows, the empty text takes the list's place; otherwise the list is shown and the
        // text hidden.
        if (list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The whole list was replaced, so every row is bound again.
        adapter.notifyDataSetChanged();
    }
}
