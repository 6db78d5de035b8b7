/*
 * Generic list adapter for rows of an image and a title. A subclass supplies how to read the title
 * and the image address from an item, and what a tap does. The list is held by reference, so
 * callers refill it in place and call notifyDataSetChanged.
 */
package uz.futuresoft.yaponamama.Adapters;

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

import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.Application;

/**
 * Rows of an image and a title, as the promotions and the restaurants tabs show them. A tap
 * reports the item.
 */
public abstract class ImageTitleAdapter<T> extends RecyclerView.Adapter<ImageTitleAdapter.MyViewHolder> {
    private List<T> list;

    public ImageTitleAdapter(List<T> list) {
        this.list = list;
    }

    /**
     * Called on each bind. The three hooks below let one adapter serve any item type.
     */
    protected abstract String getTitle(T item);

    protected abstract String getImage(T item);

    protected abstract void onItemClick(T item);

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_title_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final T item = list.get(position);

        holder.title.setText(getTitle(item));
        // Set on every bind, since a recycled holder still carries the listener of the item it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });

        RequestOptions options = new RequestOptions();
        // Images are scaled to fit without cropping, and the fetched source data is cached on
        // disk.
        options.fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(Application.mContext).load(getImage(item)).apply(options).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
        }
    }
}
