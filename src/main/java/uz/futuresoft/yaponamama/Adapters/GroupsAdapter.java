/*
 * Binds a list of Groups rows to grid cells, each showing the group's name and an image loaded
 * through Glide. The list is held by reference, so the caller changes it in place and then calls
 * notifyDataSetChanged. Taps go to the listener given at construction.
 */
package uz.futuresoft.yaponamama.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.Application;

/**
 * Grid of groups, each with its image and name. A tap reports the group.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.MyViewHolder> {
    private Context context;
    private List<Groups> list;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Groups item);
    }

    public GroupsAdapter(Context context, List<Groups> list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.group_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The holder may be recycled from another position, so its name, click target and image
        // are all set again here.
        final Groups group = list.get(position);

        holder.name.setText(group.getName());

        // Gives the click handler this position's group; a fresh listener replaces the one from
        // the holder's previous use.
        holder.bind(group, listener);

        RequestOptions options = new RequestOptions();
        // fitCenter scales the image to fit inside the view without cropping.
        // DiskCacheStrategy.DATA keeps the fetched source data on disk, so later loads of the same
        // address read it from there.
        options.fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(Application.mContext).load(group.getImage()).apply(options).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }

        public void bind(final Groups item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
