/*
 * Lists the cart rows stored in the local database, shows their total and switches between the
 * list and an empty message. The list reloads on creation, on every resume and whenever the
 * adapter reports a change through OnItemChangeListener. Each reload re-queries the whole cart
 * table and then refreshes the views on the UI thread. Tapping an item that is not a delivery item
 * opens its product detail. The checkout button opens checkout for signed-in users and the auth
 * screen otherwise.
 */
package uz.futuresoft.yaponamama.Activities;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uz.futuresoft.yaponamama.Adapters.CartAdapter;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;

public class CartActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Context mContext;

    private RecyclerView recyclerView;
    private TextView empty;

    private RelativeLayout totalBlock;
    private TextView totalValue;
    private Button checkOutBtn;

    /**
     * Callback the adapter uses to report that a cart row changed, so this activity re-queries and
     * recomputes the total.
     */
    public interface OnItemChangeListener {
        void onItemChange();
    }

    private CartAdapter adapter;
    /**
     * Shared with the adapter. updateList clears and refills this same instance instead of
     * replacing it, so the adapter always reads the current rows.
     */
    private List<Cart> list = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.cart));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        empty = findViewById(R.id.empty);

        totalBlock = findViewById(R.id.totalBlock);
        totalValue = findViewById(R.id.totalValue);
        checkOutBtn = findViewById(R.id.checkOutBtn);

        adapter = new CartAdapter(list, new CartAdapter.OnItemClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onItemClick(final Products item) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Items for which Cart.isDeliveryItem is true open nothing when tapped.
                        if (!Cart.isDeliveryItem(item.getSid())) {
                            Intent intent = new Intent(mContext, ProductDetailActivity.class);
                            intent.putExtra("id", item.getSid());
                            // makeCustomAnimation builds the enter and exit animation bundle. It
                            // needs API 16, which the RequiresApi annotation records.
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2).toBundle();
                            startActivity(intent, bndlanimation);
                        }
                    }
                });
            }
        }, new OnItemChangeListener() {
            @Override
            public void onItemChange() {
                updateList();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        checkOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCheckout();
            }
        });

        // First load. onResume reloads again each time the screen returns to the foreground.
        updateList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here picks up cart changes made while this screen was in the background.
        updateList();
    }

    private void notifyChanged() {

        // With zero rows, the list and the total are hidden and the empty message is shown.
        // Otherwise the total text comes from Cart.getTotalPrice.
        if(list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            totalBlock.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            totalBlock.setVisibility(View.VISIBLE);
            totalValue.setText(Cart.getTotalPrice());
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateList() {
        // The query runs on the calling thread. Only the view refresh is posted to the UI thread,
        // after list already holds the new rows.
        list.clear();

        list.addAll(Cart.findWithQuery(Cart.class, "select * from cart"));

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
    }

    public void goToCheckout() {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                // The sign-in check runs when the posted runnable executes, not at the moment of
                // the tap.
                Intent intent = AndroidUtilities.isAuth() ? new Intent(mContext, CheckoutActivity.class) : new Intent(mContext, AuthActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2).toBundle();
                startActivity(intent, bndlanimation);

            }
        });
    }
}
