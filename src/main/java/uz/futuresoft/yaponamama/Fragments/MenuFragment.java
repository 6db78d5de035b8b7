/*
 * Shows the top of the menu as a two-column grid of groups read from the local Groups table.
 * onCreateView builds the grid and the adapter over the list field and fills it once through
 * updateList. updateList refills that list in place, toggles the empty message and notifies the
 * adapter. A tap starts the next screen with the group's sid as the parent extra.
 */
package uz.futuresoft.yaponamama.Fragments;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uz.futuresoft.yaponamama.Activities.GroupsActivity;
import uz.futuresoft.yaponamama.Activities.ProductsActivity;
import uz.futuresoft.yaponamama.Adapters.GroupsAdapter;
import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.ItemOffsetDecoration;

/**
 * The menu tab: the included top-level groups in a two-column grid. A group with sub-groups opens
 * them, any other group opens its products.
 */
public class MenuFragment extends Fragment {

    private Context mContext;

    private RecyclerView recyclerView;
    private TextView empty;
    private GroupsAdapter adapter;
    private List<Groups> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mContext = getContext();

        recyclerView = view.findViewById(R.id.recycler_view);
        empty = view.findViewById(R.id.empty);

        adapter = new GroupsAdapter(mContext, list, new GroupsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Groups item) {
                Intent intent = new Intent(mContext, item.hasSubGroups() ? GroupsActivity.class : ProductsActivity.class);
                intent.putExtra("parent", item.getSid());
                ActivityOptions options = ActivityOptions
                        .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                startActivity(intent, options.toBundle());
            }
        });

        // Two columns, with ItemOffsetDecoration spacing each cell by the item_offset dimension.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(mContext, R.dimen.item_offset));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        updateList();
        return view;
    }

    /**
     * Rereads the top-level groups. Before the view exists it does nothing: the list is read
     * when the view is made.
     */
    public void updateList() {
        // recyclerView is set only in onCreateView, so null means no views exist yet.
        if (recyclerView == null) return;

        list.clear();
        // The empty string bound to parent selects top-level groups, and included=1 drops excluded
        // ones. A group with parent "" and included 1 shows; one whose parent is another group's
        // sid, or whose included is 0, does not.
        list.addAll(Groups.findWithQuery(Groups.class,
                "select * from groups where parent=? and included=1 order by position asc", ""));

        // When no group matches, the empty message shows instead of the grid.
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
