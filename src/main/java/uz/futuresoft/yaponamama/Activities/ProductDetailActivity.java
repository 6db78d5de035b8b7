/*
 * Shows one product and lets the user mark it as a favorite and manage its quantity in the cart.
 * onCreate loads the Products row whose sid equals the intent's "id" extra, reads its favorite
 * state, binds the views, loads the image with Glide and wires four buttons. State is split
 * between the isFavorite flag, the Favorites and Cart tables, and the badge on the toolbar cart
 * icon. Each button writes to its table first and then refreshes the matching view. The
 * add-to-cart button shows while the product has no Cart row, and the plus/minus controls show
 * once it has one.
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.orm.query.Condition;
import com.orm.query.Select;

import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Favorites;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.CountDrawable;
import uz.futuresoft.yaponamama.Utils.Toasty;

public class ProductDetailActivity extends AppCompatActivity {

    /**
     * Runs before onCreate, so every string and drawable lookup below resolves in the locale the
     * locale manager chose.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Application.localeManager.setLocale(base));
    }

    private ImageView image;

    private TextView name;
    private TextView description;
    private TextView price;
    private TextView quantity;

    private ImageButton favoriteBtn;
    private ImageButton addToCart;

    private Button plus;
    private Button minus;

    private LinearLayout controls;

    private Toolbar toolbar;

    /**
     * Loaded once in onCreate. Every listener uses its sid to find the related Favorites and Cart
     * rows.
     */
    private Products product;

    private Context mContext;

    /**
     * Kept from onCreateOptionsMenu so setCount can reach the cart icon later; it stays null until
     * the menu exists, and setCount returns early while it does.
     */
    private Menu cartMenu;

    /**
     * Cached favorite state. The favorite button flips it, and updateFavoriteIcon reads it, so it
     * must be kept in step with the Favorites table.
     */
    private boolean isFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        mContext = this;

        String id = getIntent().getStringExtra("id");

        product = Select.from(Products.class)
                .where(Condition.prop("sid").eq(id)).first();

        // Read before the views are bound, so the first updateFavoriteIcon call already shows the
        // right heart.
        isFavorite = Favorites.has(product.getSid());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(product.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        price = findViewById(R.id.price);

        favoriteBtn = findViewById(R.id.favoriteBtn);
        addToCart = findViewById(R.id.addToCart);

        controls = findViewById(R.id.controls);

        plus = findViewById(R.id.plus);
        quantity = findViewById(R.id.quantity);
        minus = findViewById(R.id.minus);

        // These three tasks go through AndroidUtilities.runOnUIThread and set the heart icon,
        // choose between the add button and the quantity controls, and show the stored quantity.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateFavoriteIcon();
            }
        });

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateCartIcon();
            }
        });

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The quantity text is set only when a Cart row exists; otherwise it keeps the
                // layout's initial text.
                Cart item = Cart.get(product.getSid());
                if (item != null) {
                    quantity.setText(String.valueOf(item.getQuantity()));
                }
            }
        });

        // Fits the image inside the view; DiskCacheStrategy.ALL keeps both the downloaded data and
        // the transformed result in Glide's disk cache.
        Glide.with(mContext)
                .load(product.getImage())
                .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(image);

        name.setText(product.getName());
        description.setText(product.getDescription());
        price.setText(product.getFormattedPrice());

        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing looks up the Favorites row by sid and deletes it. Adding saves a new
                // row holding the sid and 0L. The icon is redrawn after either branch.
                if (isFavorite) {
                    Favorites item = Select.from(Favorites.class)
                            .where(Condition.prop("sid").eq(product.getSid())).first();
                    item.delete();
                    isFavorite = false;
                    Toasty.info(mContext, getResources().getString(R.string.deletedFromFavorite), Toast.LENGTH_SHORT).show();
                } else {
                    new Favorites(product.getSid(), 0L).save();
                    isFavorite = true;
                    Toasty.info(mContext, getResources().getString(R.string.addedFromFavorite), Toast.LENGTH_SHORT).show();
                }

                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFavoriteIcon();
                    }
                });
            }
        });

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Saves a new Cart row with quantity 1. updateCartIcon then swaps the add
                        // button for the plus/minus controls, and setCount refreshes the badge
                        // with the new row count.
                        new Cart(product.getSid(), 1).save();
                        Toasty.success(mContext, getResources().getString(R.string.addToCart)).show();
                        updateCartIcon();
                        setCount();
                    }
                });
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Cart row is read again on each tap, so the change always starts from
                        // the stored quantity; with no row there is nothing to change and the tap
                        // does nothing.
                        Cart item = Cart.get(product.getSid());
                        if (item == null) return;

                        int quantityItem = item.getQuantity();
                        quantityItem++;
                        item.setQuantity(quantityItem);
                        item.save();
                        quantity.setText(String.valueOf(quantityItem));
                    }
                });
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Cart item = Cart.get(product.getSid());
                        if (item == null) return;

                        int quantityItem = item.getQuantity();
                        // Minus stops at 1. For example, a quantity of 2 becomes 1, and later taps
                        // leave it at 1, so this control never takes the product out of the cart.
                        if (quantityItem == 1) return;
                        quantityItem--;
                        item.setQuantity(quantityItem);
                        item.save();
                        quantity.setText(String.valueOf(quantityItem));
                    }
                });
            }
        });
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
        // Kept before inflating; onPrepareOptionsMenu then calls setCount against this menu.
        cartMenu = menu;
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cart item is handled here, by opening CartActivity with the custom enter
        // animations; any other item goes to super.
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

    /**
     * Runs each time the menu is about to be shown, so the badge is recounted then; returning true
     * lets the menu display.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setCount();
        return true;
    }

    /**
     * Writes the number of Cart rows into the badge layer of the cart icon. This counts rows, not
     * quantities, so two products with quantities 3 and 1 show "2".
     */
    public void setCount() {
        if (cartMenu == null) return;
        String c = String.valueOf(Cart.count(Cart.class));

        // The cart menu icon must be a LayerDrawable with an ic_group_count layer, otherwise this
        // cast or the lookup below fails.
        LayerDrawable icon = (LayerDrawable) cartMenu.findItem(R.id.cart).getIcon();
        Drawable badge;

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        // Reuses a CountDrawable already in the layer and creates a new one only when the layer
        // holds something else.
        if (reuse != null && reuse instanceof CountDrawable) {
            badge = reuse;
        } else {
            badge = new CountDrawable(mContext);
        }

        ((CountDrawable) badge).setCount(c);
        // mutate() stops this icon from sharing drawable state with other copies loaded from the
        // same resource, so changing the layer affects only this menu's icon.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    /**
     * Picks the yellow heart when the product is a favorite and the gray one otherwise, reading
     * only the cached flag.
     */
    private void updateFavoriteIcon() {
        if (isFavorite) {
            favoriteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_yellow));
        } else {
            favoriteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_gray));
        }
    }

    /**
     * Exactly one of the add button and the quantity controls is visible, decided by whether a
     * Cart row exists for this product.
     */
    private void updateCartIcon() {
        Cart item = Cart.get(product.getSid());

        if (item == null) {
            addToCart.setVisibility(View.VISIBLE);
            controls.setVisibility(View.GONE);
        } else {
            addToCart.setVisibility(View.GONE);
            controls.setVisibility(View.VISIBLE);
        }
    }

}
