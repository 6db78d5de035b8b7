/*
 * Lists the favourite products from the local database. The adapter shares the list field, and
 * updateList refills it in place, toggles the empty message and notifies the adapter. onCreateView
 * only builds the views, because onResume follows it and does the first fill. A tap opens
 * ProductDetailActivity with the product's sid, and an add to cart calls MainActivity's setCount.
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

import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Activities.ProductDetailActivity;
import uz.futuresoft.yaponamama.Adapters.FavoritesAdapter;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.R;

/**
 * The favourites tab: the products whose sid is in Favorites. It is reread on resume, since the
 * detail screen changes the favourites.
 */
public class FavoriteFragment extends Fragment {

    private Context mContext;

    private RecyclerView recyclerView;
    private TextView empty;
    private FavoritesAdapter adapter;
    private List<Products> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mContext = getContext();

        recyclerView = view.findViewById(R.id.recycler_view);
        empty = view.findViewById(R.id.empty);

        adapter = new FavoritesAdapter(list, new FavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Products item) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("id", item.getSid());
                ActivityOptions options = ActivityOptions
                        .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                startActivity(intent, options.toBundle());
            }
        }, new FavoritesAdapter.OnAddToCartListener() {
            @Override
            public void onToCart() {
                ((MainActivity) getActivity()).setCount();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on first show and again on every return, so a favourite added or
        // removed elsewhere appears without a manual refresh.
        updateList();
    }

    private void updateList() {
        list.clear();
        // The subquery keeps only products whose sid appears in the favorites table, so a
        // favourite with no matching product row shows nothing. Results sort by position, lowest
        // first.
        list.addAll(Products.findWithQuery(Products.class,
                "select * from products where sid in (select sid from favorites) order by position asc"));

        // An empty result shows the empty message in place of the list.
        if (list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }
}
