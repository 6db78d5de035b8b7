/*
 * Binds the product catalogue to rows with an add-to-cart button or, once the product is in the
 * cart, plus and minus controls for its stored quantity. Each bind and each click looks up the
 * cart row by the product's sid, so storage decides which control is shown and what quantity is
 * displayed. Adding a product saves a row with quantity 1 and calls OnAddToCartListener; quantity
 * steps save without a callback. Tapping the row passes the product to OnItemClickListener.
 */
package uz.futuresoft.yaponamama.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.Toasty;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {
    private List<Products> list;
    private final OnItemClickListener listener;
    /**
     * Notified only when a new cart row is created, never on quantity steps.
     */
    private OnAddToCartListener addToCartListener;

    public interface OnItemClickListener {
        void onItemClick(Products item);
    }

    public interface OnAddToCartListener {
        void onToCart();
    }

    public ProductsAdapter(List<Products> list, OnItemClickListener listener, OnAddToCartListener addToCartListener) {
        this.list = list;
        this.listener = listener;
        this.addToCartListener = addToCartListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Products product = list.get(position);

        holder.title.setText(product.getName());
        holder.description.setText(product.getDescription());
        // The price is the product's unit price, and quantity steps do not change it.
        holder.price.setText(product.getFormattedPrice());

        holder.bind(product, listener);

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Visibility is set in both cases because holders are recycled. A holder reused
                // from a product already in the cart would otherwise keep its controls showing.
                if (Cart.get(product.getSid()) == null) {
                    holder.addToCart.setVisibility(View.VISIBLE);
                    holder.controls.setVisibility(View.GONE);
                } else {
                    holder.addToCart.setVisibility(View.GONE);
                    holder.controls.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button is shown only when no cart row was found at bind time, and it
                        // hides itself once saved. The row starts at quantity 1 with a matching
                        // label.
                        new Cart(product.getSid(), 1).save();
                        holder.quantity.setText("1");
                        holder.addToCart.setVisibility(View.GONE);
                        holder.controls.setVisibility(View.VISIBLE);
                        Toasty.success(Application.mContext, Application.mContext.getResources().getString(R.string.addToCart)).show();

                        addToCartListener.onToCart();
                    }
                });

            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stored row is read again on each click, so a saved 4 becomes 5, is
                        // saved, and is then shown.
                        Cart sCart = Cart.get(product.getSid());
                        int q = sCart.getQuantity();

                        q += 1;

                        sCart.setQuantity(q);
                        sCart.save();

                        holder.quantity.setText(String.valueOf(q));
                    }
                });

            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Cart sCart = Cart.get(product.getSid());
                        int q = sCart.getQuantity();

                        // The quantity stays at 1 or above: at 1 the click returns without saving.
                        // This adapter never deletes a cart row.
                        if (q == 1)
                            return;

                        q -= 1;

                        sCart.setQuantity(q);
                        sCart.save();

                        holder.quantity.setText(String.valueOf(q));
                    }
                });

            }
        });

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The label comes from the stored row. When none exists, the text left from a
                // recycled holder stays until the add button sets it to 1.
                Cart sCart = Cart.get(product.getSid());

                if (sCart != null) {
                    holder.quantity.setText(String.valueOf(sCart.getQuantity()));
                }

            }
        });

        // The image request runs directly in the bind, not through runOnUIThread. fitCenter scales
        // the image to fit the view, and DATA caches the downloaded source on disk.
        RequestOptions options = new RequestOptions();
        options.fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(Application.mContext).load(product.getImage()).apply(options).into(holder.image);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
        public TextView price;
        public ImageButton addToCart;
        public LinearLayout controls;
        public Button plus;
        public TextView quantity;
        public Button minus;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
            addToCart = view.findViewById(R.id.addToCart);
            controls = view.findViewById(R.id.controls);
            plus = view.findViewById(R.id.plus);
            quantity = view.findViewById(R.id.quantity);
            minus = view.findViewById(R.id.minus);
        }

        public void bind(final Products item, final OnItemClickListener listener) {
            // Replaced on every bind, so a recycled holder reports the product it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
