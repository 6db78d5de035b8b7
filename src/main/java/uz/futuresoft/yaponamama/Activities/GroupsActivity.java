/*
 * Shows the subgroups of one catalogue group as a two-column grid and lets the user open a
 * subgroup's products or the cart. The parent group's sid arrives as the "parent" extra, and
 * onCreate loads that group for the toolbar title. Its sid then filters every list refresh. The
 * adapter is built over the shared list field, so updateList clears and refills that same list and
 * notifyChanged redraws it. The cart badge needs the menu, so setCount does nothing until
 * onCreateOptionsMenu has stored it.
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
import android.support.v7.widget.GridLayoutManager;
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

import uz.futuresoft.yaponamama.Adapters.GroupsAdapter;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.CountDrawable;
import uz.futuresoft.yaponamama.Utils.ItemOffsetDecoration;

public class GroupsActivity extends AppCompatActivity {

    private Context mContext;

    private Toolbar toolbar;
    private GroupsAdapter adapter;
    private List<Groups> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView empty;

    private Groups group;

    private Menu cartMenu;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through the shared locale manager before anything else uses it,
        // so resources resolve in the language the user chose.
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        mContext = this;

        String parent = getIntent().getStringExtra("parent");
        // Finds the group whose sid equals the extra; the title and the child query below both
        // rely on this record.
        group = Select.from(Groups.class).where(Condition.prop("sid").eq(parent)).first();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(group.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        empty = findViewById(R.id.empty);

        // Tapping a subgroup sends its own sid as "parent", the same key this screen reads, so
        // ProductsActivity receives the subgroup to list.
        adapter = new GroupsAdapter(mContext, list, new GroupsAdapter.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(Groups item) {
                Intent intent = new Intent(mContext, ProductsActivity.class);
                intent.putExtra("parent", item.getSid());
                ActivityOptions options = ActivityOptions
                        .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                startActivity(intent, options.toBundle());
            }
        });

        // Two columns per row, spaced by ItemOffsetDecoration from the item_offset dimension.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(mContext, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemOffsetDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list and the badge each time the screen comes back to the front, so changes
        // made on the products or cart screens show up. On first start this repeats the query
        // onCreate just ran.
        updateList();
        setCount();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit animations after finishing; up navigation also routes here, so both
        // ways out animate the same.
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that setCount can reach the cart item later, outside the menu callbacks.
        cartMenu = menu;
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.cart) {
            // The launch is handed to AndroidUtilities.runOnUIThread, and the method returns true
            // at once to mark the item as handled.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, CartActivity.class);
                    ActivityOptions options = ActivityOptions
                            .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                    startActivity(intent, options.toBundle());
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs when the menu is about to show, after onCreateOptionsMenu has set cartMenu, so the
        // badge gets its first count here.
        setCount();
        return true;
    }

    /**
     * Puts the number of Cart rows on the badge layer of the cart icon; for example, three rows in
     * the Cart table give the text "3". The icon must be a LayerDrawable with an ic_group_count
     * layer, or the cast throws.
     */
    public void setCount() {
        if (cartMenu == null)
            return;

        final String count = String.valueOf(Cart.count(Cart.class));

        LayerDrawable icon = (LayerDrawable) cartMenu.findItem(R.id.cart).getIcon();

        Drawable badgeDrawable = icon.findDrawableByLayerId(R.id.ic_group_count);
        CountDrawable badge;

        // Reuse drawable if possible
        if (badgeDrawable != null && badgeDrawable instanceof CountDrawable) {
            badge = (CountDrawable) badgeDrawable;
        } else {
            badge = new CountDrawable(mContext);
        }

        badge.setCount(count);
        // Mutates the icon before replacing the layer, so the change stays on this menu's drawable
        // and not on state shared with other drawables from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    private void notifyChanged() {
        // An empty result hides the grid and shows the empty view; the adapter is notified in both
        // cases.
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

        // Keeps only the children of the current group that have included=1, in ascending position
        // order.
        list.addAll(Groups.findWithQuery(Groups.class,
                "select * from groups where parent=? and included=1 order by position asc", group.getSid()));

        notifyChanged();
    }
}
