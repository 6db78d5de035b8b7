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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import uz.futuresoft.yaponamama.Activities.ActionDetailActivity;
import uz.futuresoft.yaponamama.Models.Actions;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.Application;

/**
 * The promotions tab: each promotion's title and image, by position. A tap opens its detail.
 */
public class ActionsFragment extends Fragment {

    private Context mContext;

    private RecyclerView recyclerView;
    private TextView empty;
    private ActionsAdapter adapter;
    private List<Actions> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mContext = getContext();

        recyclerView = view.findViewById(R.id.recycler_view);
        empty = view.findViewById(R.id.empty);

        adapter = new ActionsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        updateList();
        return view;
    }

    /**
     * Rereads the promotions. Before the view exists it does nothing: the list is read when the
     * view is made.
     */
    public void updateList() {
        if (recyclerView == null) return;

        list.clear();
        list.addAll(Select.from(Actions.class).orderBy("position asc").list());

        if (list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_title_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Actions action = list.get(position);

            holder.title.setText(action.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActionDetailActivity.class);
                    intent.putExtra("id", action.getSid());
                    ActivityOptions options = ActivityOptions
                            .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                    startActivity(intent, options.toBundle());
                }
            });

            RequestOptions options = new RequestOptions();
            options.fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(Application.mContext).load(action.getImage()).apply(options).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;

            MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.image);
                title = view.findViewById(R.id.title);
            }
        }
    }
}
