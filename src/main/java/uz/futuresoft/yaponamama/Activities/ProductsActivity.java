/*
 * Lists the included products of one group and keeps the toolbar cart badge current. onCreate
 * loads the Groups row whose sid equals the "parent" extra, uses its name as the toolbar title,
 * and attaches a ProductsAdapter backed by the list field. Tapping an item opens
 * ProductDetailActivity, and the adapter's add-to-cart callback refreshes the badge. updateList
 * refills that same list from the database on creation and again on each resume, so changes made
 * on the detail or cart screens appear on return.
 */
package uz.futuresoft.yaponamama.Activities;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import uz.futuresoft.yaponamama.Adapters.ProductsAdapter;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.CountDrawable;

public class ProductsActivity extends AppCompatActivity {

    /**
     * Runs before onCreate, so resources on this screen resolve in the locale the locale manager
     * chose.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Application.localeManager.setLocale(base));
    }

    private RecyclerView recyclerView;
    private ProductsAdapter adapter;
    private Toolbar toolbar;

    private TextView empty;

    /**
     * The adapter is given this same list instance. updateList clears and refills it rather than
     * replacing it, so the adapter keeps seeing current data.
     */
    private List<Products> list = new ArrayList<>();

    private Groups group;

    private Context mContext;

    /**
     * Kept from onCreateOptionsMenu for setCount; it stays null until the menu is created.
     */
    private Menu cartMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        mContext = this;

        String id = getIntent().getStringExtra("parent");

        group = Select.from(Groups.class)
                .where(Condition.prop("sid").eq(id))
                .first();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(group.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);

        empty = findViewById(R.id.empty);

        adapter = new ProductsAdapter(list, new ProductsAdapter.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(Products item) {
                // Passes the product's sid under "id", the extra ProductDetailActivity uses to
                // load the product.
                Intent i = new Intent(mContext, ProductDetailActivity.class);
                i.putExtra("id", item.getSid());
                Bundle bndl = ActivityOptions.makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2).toBundle();
                startActivity(i, bndl);
            }
        }, new ProductsAdapter.OnAddToCartListener() {
            @Override
            public void onToCart() {
                // Called by the adapter after it adds to the cart, so the badge count follows
                // immediately.
                setCount();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up changes made on other screens; setCount does nothing until
        // the menu exists.
        updateList();
        setCount();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        cartMenu = menu;
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cart item is handled here, by opening CartActivity with the enter animations;
        // other items go to super.
        if (item.getItemId() == R.id.cart) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(mContext, CartActivity.class);
                    Bundle bndl = ActivityOptions.makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2).toBundle();
                    startActivity(i, bndl);
                }
            });
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setCount();
        return true;
    }

    /**
     * Shows the number of Cart rows, not the sum of quantities, in the ic_group_count layer of the
     * cart icon. It reuses an existing CountDrawable when one is there, and mutate() keeps the
     * change from spreading to other copies of the icon.
     */
    public void setCount() {
        if (cartMenu == null) return;
        String c = String.valueOf(Cart.count(Cart.class));

        LayerDrawable icon = (LayerDrawable) cartMenu.findItem(R.id.cart).getIcon();
        Drawable badge;

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        if (reuse != null && reuse instanceof CountDrawable) {
            badge = reuse;
        } else {
            badge = new CountDrawable(mContext);
        }

        ((CountDrawable) badge).setCount(c);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    /**
     * Shows the empty label instead of the list when nothing was found, then tells the adapter to
     * redraw from the refilled list.
     */
    private void notifyChanged() {
        if (list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateList() {
        list.clear();

        // Keeps only rows whose parent is the group's sid and whose included flag is 1, sorted by
        // position ascending, so positions 3, 1, 2 come out as 1, 2, 3. The sid is passed as a
        // bound query argument.
        list.addAll(Products.findWithQuery(Products.class, "select * from products where parent=? and included=1 order by position asc", group.getSid()));

        notifyChanged();
    }

}
