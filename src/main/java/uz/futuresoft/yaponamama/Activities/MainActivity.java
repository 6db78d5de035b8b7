/*
 * Main screen of the app. It hosts a bottom navigation bar that swaps tab fragments into one
 * container and shows a cart-count badge on the toolbar menu. On creation it downloads the
 * catalogue (groups, products, actions, restaurants) from "get-data", replaces each local Sugar
 * ORM table with the new rows and refreshes the tabs that list them. The fragment instances are
 * built once in onCreate and reused on every tab switch. The badge works only after
 * onCreateOptionsMenu has stored the menu. The Firebase push token is saved locally and, for a
 * logged-in account, sent to "register-device".
 */
package uz.futuresoft.yaponamama.Activities;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.futuresoft.yaponamama.Fragments.ActionsFragment;
import uz.futuresoft.yaponamama.Fragments.AuthFragment;
import uz.futuresoft.yaponamama.Fragments.FavoriteFragment;
import uz.futuresoft.yaponamama.Fragments.MenuFragment;
import uz.futuresoft.yaponamama.Fragments.ProfileFragment;
import uz.futuresoft.yaponamama.Fragments.RegisterFragment;
import uz.futuresoft.yaponamama.Fragments.RestaurantsFragment;
import uz.futuresoft.yaponamama.Models.Actions;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.Models.Restaurants;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.ConnectivityReceiver;
import uz.futuresoft.yaponamama.Utils.CountDrawable;
import uz.futuresoft.yaponamama.Utils.NetworkManager;
import uz.futuresoft.yaponamama.Utils.Toasty;

public class MainActivity extends AppCompatActivity {

    /**
     * The view whose id showFragment uses as the replace target, so each tab's fragment is drawn
     * inside it.
     */
    public RelativeLayout mainContainer;
    private Context mContext;
    /**
     * Built once in onCreate and reused, so switching back to a tab shows the same fragment object
     * instead of a fresh one.
     */
    private Fragment menuFragment, favoriteFragment, actionsFragment, restaurantsFragment, profileFragment, authFragment, regFragment;
    private FragmentManager fragmentManager;
    /**
     * Stays null until onCreateOptionsMenu runs; setCount checks for that and does nothing before
     * then.
     */
    private Menu cartMenu;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shown by importData and cancelled by both of its network callbacks, so the dialog closes on
     * success and on error.
     */
    private ProgressDialog pd;
    public Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the locale manager before the activity uses it, so
        // layouts and strings resolve in the chosen language.
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {


        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mainContainer = findViewById(R.id.mainContainer);

        fragmentManager = getSupportFragmentManager();

        // The fragments must exist before showFragment and the navigation listener run, because
        // both use these fields directly.
        menuFragment = new MenuFragment();
        favoriteFragment = new FavoriteFragment();
        actionsFragment = new ActionsFragment();
        restaurantsFragment = new RestaurantsFragment();
        profileFragment = new ProfileFragment();
        authFragment = new AuthFragment(true);
        regFragment = new RegisterFragment(true);

        // The menu tab is shown first, which matches the app_name title set on the toolbar above.
        showFragment(menuFragment);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        // The dialog has to be created before importData is scheduled, because importData calls
        // pd.show().
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.loading));

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                importData();
            }
        });
        // Sends nothing unless the user is logged in and an accountId preference is stored; the
        // token is saved locally either way.
        sendTokenToServer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recounts the Cart rows each time the activity comes back to the front, so the badge
        // matches the table at that moment.
        setCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that setCount can later find the cart item and its layered icon.
        this.cartMenu = menu;
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    /**
     * makeCustomAnimation and startActivity with an options Bundle need API 16, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the cart item is handled here; it opens CartActivity with custom enter and exit
        // animations, and every other item goes to the superclass.
        if (item.getItemId() == R.id.cart) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Intent cartIntent = new Intent(mContext, CartActivity.class);
                    Bundle animationBundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2).toBundle();
                    startActivity(cartIntent, animationBundle);
                }
            });

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshes the badge each time the menu is prepared; returning true keeps the menu
        // displayed.
        setCount();
        return true;
    }

    /**
     * Counts all rows in the Cart table and draws that number in the ic_group_count layer of the
     * cart icon; for example, three saved rows give the text "3".
     */
    public void setCount() {
        if (cartMenu == null) {
            return;
        }
        String counter = String.valueOf(Cart.count(Cart.class));
        LayerDrawable icon = (LayerDrawable) cartMenu.findItem(R.id.cart).getIcon();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        CountDrawable badge;

        // A CountDrawable left in the layer by an earlier call is updated in place; otherwise the
        // layer from the resource is replaced by a new badge.
        if (reuse != null && reuse instanceof CountDrawable) {
            badge = (CountDrawable) reuse;
        } else {
            badge = new CountDrawable(mContext);
        }

        badge.setCount(counter);
        // mutate() gives this icon its own state, so changing the layer does not affect other
        // drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    private void importData() {
        // When offline it shows an error and returns before the dialog appears, so the local
        // tables keep their previous contents.
        if (!ConnectivityReceiver.isConnected()) {
            Toasty.error(mContext, getResources().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
            return;
        }

        pd.show();

        RequestParams requestParams = new RequestParams();

        // Posts with empty parameters; the reply is expected to carry "state" and four arrays.
        NetworkManager.getInstance().post("get-data", new NetworkManager.OnResponse() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                try {
                    // Any state other than "OK" skips all table updates and goes straight to
                    // closing the dialog.
                    if (response.getString("state").equals("OK")) {
                        // Each array is read here and then handed to its own runnable. If a later
                        // key is missing, getJSONArray throws into the outer catch, and the
                        // runnables already scheduled still run. For example, with no "actions"
                        // key, groups and products are replaced, while actions and restaurants
                        // keep their old rows.
                        final JSONArray groups = response.getJSONArray("groups");
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Groups> groupRecords = new ArrayList<>();
                                // An element that fails to parse is logged and skipped, so the
                                // rest are still saved; for example, 10 groups with one missing
                                // "image" leave 9 rows.
                                for (int i = 0; i < groups.length(); i++) {
                                    try {
                                        JSONObject object = groups.getJSONObject(i);
                                        groupRecords.add(new Groups(object.getString("id"), object.getString("parent"), object.getString("name"), object.getString("name_uz"), object.getString("name_en"), object.getString("image"), object.getLong("position"), object.getInt("included")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The old rows are deleted before the new list is saved, so groups
                                // removed on the server also disappear locally; saveInTx writes
                                // the list in one transaction.
                                Groups.deleteAll(Groups.class);
                                SugarRecord.saveInTx(groupRecords);
                                ((MenuFragment) menuFragment).updateList();
                            }
                        });

                        final JSONArray products = response.getJSONArray("products");
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Products> productRecords = new ArrayList<>();
                                for (int i = 0; i < products.length(); i++) {
                                    try {
                                        JSONObject object = products.getJSONObject(i);
                                        productRecords.add(new Products(object.getString("id"), object.getString("parent"), object.getString("name"), object.getString("name_uz"), object.getString("name_en"), object.getString("description"), object.getString("description_uz"), object.getString("description_en"), object.getDouble("price"), object.getString("type"), object.getString("image"), object.getLong("position"), object.getInt("included")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Products are replaced the same way, but no fragment is told to
                                // refresh afterwards.
                                Products.deleteAll(Products.class);
                                SugarRecord.saveInTx(productRecords);
                            }
                        });

                        final JSONArray actions = response.getJSONArray("actions");
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Actions> actionRecords = new ArrayList<>();
                                for (int i = 0; i < actions.length(); i++) {
                                    try {
                                        JSONObject object = actions.getJSONObject(i);
                                        actionRecords.add(new Actions(object.getString("id"), object.getString("title_ru"), object.getString("text_ru"), object.getString("image_ru"), object.getString("title_uz"), object.getString("text_uz"), object.getString("image_uz"), object.getString("title_en"), object.getString("text_en"), object.getString("image_en"), object.getInt("position")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Replaces the Actions table, then the actions tab reloads its
                                // list from it.
                                Actions.deleteAll(Actions.class);
                                SugarRecord.saveInTx(actionRecords);
                                ((ActionsFragment) actionsFragment).updateList();
                            }
                        });

                        final JSONArray restaurants = response.getJSONArray("restaurants");
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Restaurants> restaurantRecords = new ArrayList<>();
                                for (int i = 0; i < restaurants.length(); i++) {
                                    try {
                                        JSONObject object = restaurants.getJSONObject(i);
                                        restaurantRecords.add(new Restaurants(object.getString("id"), object.getString("cover"), object.getString("name"), object.getString("description"), object.getString("name_uz"), object.getString("description_uz"), object.getString("name_en"), object.getString("description_en"), object.getString("phone"), object.getString("map_url"), object.getString("tour")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Replaces the Restaurants table, then the restaurants tab reloads
                                // its list from it.
                                Restaurants.deleteAll(Restaurants.class);
                                SugarRecord.saveInTx(restaurantRecords);
                                ((RestaurantsFragment) restaurantsFragment).updateList();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached whether the state was OK, not OK, or a JSONException was caught, so the
                // dialog is dismissed in every success-path case.
                pd.cancel();
            }

            @Override
            public void onError(Error error) throws JSONException {
                pd.cancel();
                // Shows the error's localized message, after the dialog is closed on the line
                // above.
                Toasty.error(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }, requestParams);
    }

    /**
     * replace() removes whatever fragment is in mainContainer, so only one tab is shown at a time.
     * commitAllowingStateLoss does not throw if it runs after the state was saved, but the
     * transaction may then be lost when the activity is restored.
     */
    private void showFragment(final Fragment fragment) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.mainContainer, fragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Each branch sets the toolbar title before showing the matching fragment. Returning true
     * marks the tapped item as selected, even for ids with no case.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    toolbar.setTitle(R.string.app_name);
                    showFragment(menuFragment);
                    break;
                case R.id.navigation_meat:
                    toolbar.setTitle(R.string.title_favorite);
                    showFragment(favoriteFragment);
                    break;
                case R.id.navigation_actions:
                    toolbar.setTitle(R.string.title_actions);
                    showFragment(actionsFragment);
                    break;
                case R.id.navigation_restaurants:
                    toolbar.setTitle(R.string.restaurants);
                    showFragment(restaurantsFragment);
                    break;
                case R.id.navigation_profile:
                    // Login is checked on every tap, so the same tab shows the profile once logged
                    // in and the registration form until then.
                    if (AndroidUtilities.isAuth()) {
                        toolbar.setTitle(R.string.title_profile);
                        showFragment(profileFragment);
                    } else {
                        toolbar.setTitle(R.string.title_registration);
                        showFragment(regFragment);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Public so that other screens holding this activity can change the title; the null check
     * covers calls made before onCreate has set the toolbar.
     */
    public void changeToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    private void sendTokenToServer() {
        // The token is stored under "notificationToken" on every creation, whether or not anyone
        // is logged in.
        String token = FirebaseInstanceId.getInstance().getToken();
        AndroidUtilities.setPreference("notificationToken", token);
        String accountId = AndroidUtilities.getPreference("accountId", null);
        if (AndroidUtilities.isAuth() && accountId != null) {
            // When offline the registration is skipped for this launch; it is tried again the next
            // time onCreate runs.
            if (ConnectivityReceiver.isConnected()) {
                String udid = Application.getInstance().udId;

                RequestParams requestParams = new RequestParams();
                requestParams.put("accountId", accountId);
                requestParams.put("udid", udid);
                requestParams.put("token", token);

                // Both callbacks are empty, so the server's reply and any error are ignored and
                // nothing is retried.
                NetworkManager.getInstance().post("register-device", new NetworkManager.OnResponse() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {

                    }

                    @Override
                    public void onError(Error error) throws JSONException {

                    }
                }, requestParams);
            }
        }
    }
}
