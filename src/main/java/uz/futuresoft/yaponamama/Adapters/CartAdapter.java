/*
 * Binds each stored cart entry to a row that shows its product's name, description, line total and
 * quantity, with plus, minus and remove buttons. On every bind the product is found by matching
 * its sid column to the entry's sid. The buttons reread the stored cart row by sid when clicked,
 * change or delete it, and then call the CartActivity.OnItemChangeListener given to the
 * constructor. The adapter never edits its own list or notifies the RecyclerView, so refreshing
 * after a change is left to that listener. Delivery entries are shown without an image, quantity
 * controls or a remove button.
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
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import uz.futuresoft.yaponamama.Activities.CartActivity;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.Toasty;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {
    private List<Cart> list;
    /**
     * Receives the product, not the cart entry, when a whole row is tapped.
     */
    private final OnItemClickListener listener;
    /**
     * Called after each stored change made from a row: a quantity step or a removal.
     */
    private CartActivity.OnItemChangeListener changeListener;

    public interface OnItemClickListener {
        void onItemClick(Products item);
    }

    public CartAdapter(List<Cart> list, OnItemClickListener listener, CartActivity.OnItemChangeListener changeListener) {
        this.list = list;
        this.listener = listener;
        this.changeListener = changeListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Cart cart = list.get(position);
        // One query runs per bind, and every row field below reads from this product, so the
        // entry's sid must match a stored product.
        final Products product = Select.from(Products.class).where(Condition.prop("sid").eq(cart.getSid())).first();

        // The line total is the quantity times the product's price. For example, 3 × 12000.0 gives
        // 36000.0.
        double tPrice = cart.getQuantity() * product.getPrice();

        holder.title.setText(product.getName());
        holder.description.setText(product.getDescription());

        // The total is fixed at bind time. The plus and minus handlers update the quantity label
        // but not this price, which changes only when the row is bound again.
        holder.price.setText(AndroidUtilities.getFormattedPrice(tPrice));

        holder.bind(product, listener);

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // addToCart is hidden on every cart row. The controls are made visible here and
                // hidden again for delivery entries, so the branch below decides their final
                // state.
                holder.addToCart.setVisibility(View.GONE);
                holder.controls.setVisibility(View.VISIBLE);

                if (Cart.isDeliveryItem(cart.getSid())) {
                    holder.image.setVisibility(View.GONE);
                    holder.removeItemBtn.setVisibility(View.GONE);
                    holder.controls.setVisibility(View.GONE);
                } else {
                    // The else branch restores visibility because holders are recycled: a holder
                    // last used for a delivery entry would otherwise keep its image and buttons
                    // hidden.
                    holder.image.setVisibility(View.VISIBLE);
                    holder.removeItemBtn.setVisibility(View.VISIBLE);
                    holder.controls.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The quantity comes from the stored row, not from the bound cart object,
                        // so repeated clicks build on the saved value. For example, a stored 3
                        // becomes 4 and is saved before the label shows 4.
                        Cart sCart = Cart.get(product.getSid());
                        int q = sCart.getQuantity();

                        q += 1;

                        sCart.setQuantity(q);
                        sCart.save();

                        holder.quantity.setText(String.valueOf(q));
                        changeListener.onItemChange();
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

                        // The quantity stops at 1. A click at 1 returns before saving or
                        // notifying, so a row can be removed only through removeItemBtn.
                        if (q == 1)
                            return;

                        q -= 1;

                        sCart.setQuantity(q);
                        sCart.save();

                        holder.quantity.setText(String.valueOf(q));

                        changeListener.onItemChange();
                    }
                });

            }
        });

        holder.removeItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Cart sCart = Cart.get(product.getSid());

                        // The row is deleted from storage only. The entry stays in list until the
                        // listener's side reloads the data.
                        sCart.delete();

                        changeListener.onItemChange();

                        Toasty.success(Application.mContext, Application.mContext.getResources().getString(R.string.removedFromCart)).show();
                    }
                });

            }
        });

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Fills the quantity label from storage. When no stored row exists, the label
                // keeps whatever text the recycled holder had.
                Cart sCart = Cart.get(product.getSid());

                if (sCart != null) {
                    holder.quantity.setText(String.valueOf(sCart.getQuantity()));
                }

            }
        });

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RequestOptions options = new RequestOptions();
                options.fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA);
                // fitCenter scales the image to fit the view, and DATA caches the downloaded
                // source on disk.
                Glide.with(Application.mContext).load(product.getImage()).apply(options).into(holder.image);
            }
        });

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
        public ImageButton removeItemBtn;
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
            removeItemBtn = view.findViewById(R.id.removeItemBtn);
        }

        /**
         * The click listener is replaced on every bind, so a recycled holder reports the product
         * it currently shows.
         */
        public void bind(final Products item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
