/*
 * Walks the catalog as a user would: the main list of top groups, sub-groups in a grid, product
 * lists, the product detail screen and the favourites tab. Each test starts from launchMain, which
 * waits for the catalog import from the server. It then taps rows and builds each activity the app
 * starts with Harness.next. Cart, Favorites and Groups rows are read from or saved to the database
 * directly, both to seed state and to check what the screens store.
 */
package uz.futuresoft.yaponamama;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.orm.query.Condition;
import com.orm.query.Select;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uz.futuresoft.yaponamama.Activities.GroupsActivity;
import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Activities.ProductDetailActivity;
import uz.futuresoft.yaponamama.Activities.ProductsActivity;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Favorites;
import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.Utils.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends Harness {

    private static final int LIST = R.id.recycler_view;

    @Test
    public void menuOpensSubGroupsInAGridAndThenTheirProducts() {
        MainActivity main = launchMain();
        // The catalog has three top groups: row 0 has sub-groups, row 1 (soups) has none and row 2
        // has no products.
        rows(main, LIST, 3);
        GroupsActivity groups = open(main, 0, GroupsActivity.class);
        assertEquals("Роллы", title(groups));
        rows(groups, LIST, 2);
        // Sub-groups are laid out by a GridLayoutManager with two columns.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) groups.findViewById(LIST)).getLayoutManager()).getSpanCount());
        assertEquals("Запечённые роллы", text(row(groups, LIST, 0), R.id.name));
        assertEquals("Классические роллы", text(row(groups, LIST, 1), R.id.name));

        // A sub-group opens its products with its own name as the toolbar title; prices put a
        // space between the thousands.
        ProductsActivity products = open(groups, 1, ProductsActivity.class);
        assertEquals("Классические роллы", title(products));
        rows(products, LIST, 3);
        assertProduct(products, 0, "Маки с огурцом", "Рис, нори, огурец.", "18 000 сум");
        assertProduct(products, 1, "Маки с лососем", "Рис, нори, лосось.", "25 000 сум");
        assertProduct(products, 2, "Ролл с крабом", "Краб, авокадо, тобико.", "36 000 сум");
    }

    @Test
    public void groupWithoutSubGroupsOpensItsProductsInTheCurrentLanguageAndAnEmptyOneShowsTheEmptyView() {
        // Switching the locale to English before launch makes names, descriptions and the currency
        // word come out in English.
        Application.localeManager.setNewLocale(RuntimeEnvironment.getApplication(), "en");
        MainActivity main = launchMain();
        rows(main, LIST, 3);
        ProductsActivity soups = open(main, 1, ProductsActivity.class);
        assertEquals("Soups", title(soups));
        rows(soups, LIST, 2);
        assertProduct(soups, 0, "Chicken ramen", "Noodles, chicken, egg.", "36 000 sum");
        assertProduct(soups, 1, "Miso soup", "Tofu, wakame, spring onion.", "18 000 sum");

        // A group with no products shows the empty view and hides the list.
        ProductsActivity drinks = open(main, 2, ProductsActivity.class);
        assertEquals(View.VISIBLE, drinks.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, drinks.findViewById(LIST).getVisibility());
    }

    @Test
    public void productRowsAddToCartAndChangeTheQuantity() throws Exception {
        ProductsActivity soups = soups();
        View ramen = row(soups, LIST, 0);
        // Before the product is in the cart only the add button shows; adding swaps it for the
        // quantity controls, stores quantity 1 and sets the badge.
        assertEquals(View.GONE, ramen.findViewById(R.id.controls).getVisibility());
        tap(ramen.findViewById(R.id.addToCart));
        assertEquals("Добавлено в корзину", toast());
        assertEquals(1, Cart.get("p-soup-2").getQuantity());
        assertEquals(View.GONE, ramen.findViewById(R.id.addToCart).getVisibility());
        assertEquals(View.VISIBLE, ramen.findViewById(R.id.controls).getVisibility());
        assertEquals("1", badge(soups));

        tap(ramen.findViewById(R.id.plus));
        tap(ramen.findViewById(R.id.plus));
        assertEquals("3", text(ramen, R.id.quantity));
        assertEquals(3, Cart.get("p-soup-2").getQuantity());
        // Three minus taps from 3 stop at 1, so minus never takes the row out of the cart.
        for (int i = 0; i < 3; i++) tap(ramen.findViewById(R.id.minus));
        assertEquals("1", text(ramen, R.id.quantity));
        assertEquals(1, Cart.get("p-soup-2").getQuantity());

        // Recycled for the next product, which is not in the cart, the row's add starts at 1.
        tap(ramen.findViewById(R.id.plus));
        RecyclerView list = soups.findViewById(LIST);
        // After the holder is rebound to miso, add stores 1 for p-soup-1 rather than the 2 the
        // holder showed for ramen.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(ramen), 1);
        tap(ramen.findViewById(R.id.addToCart));
        assertEquals("1", text(ramen, R.id.quantity));
        assertEquals(1, Cart.get("p-soup-1").getQuantity());
        assertEquals("2", badge(soups)); // two rows, three portions
    }

    @Test
    public void productDetailShowsTheProductTogglesTheFavouriteAndEditsTheCart() throws Exception {
        ProductDetailActivity detail = open(soups(), 0, ProductDetailActivity.class);
        assertEquals("Рамен с курицей", text(detail, R.id.name));
        assertEquals("Лапша, курица, яйцо.", text(detail, R.id.description));
        assertEquals("36 000 сум", text(detail, R.id.price));
        ImageView image = detail.findViewById(R.id.image);
        // The image loads asynchronously, so the looper runs until a drawable is set.
        waitFor(() -> image.getDrawable() != null);

        ImageButton heart = detail.findViewById(R.id.favoriteBtn);
        // Each tap flips the favourite, shows a toast and switches the heart between the yellow
        // and gray drawables.
        tap(heart);
        assertEquals("Добавлено в избранное", toast());
        assertTrue(Favorites.has("p-soup-2"));
        assertEquals(R.drawable.ic_heart_yellow, shadowOf(heart.getDrawable()).getCreatedFromResId());
        tap(heart);
        assertEquals("Удалено из избранного", toast());
        assertFalse(Favorites.has("p-soup-2"));
        assertEquals(R.drawable.ic_heart_gray, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The detail screen edits the same Cart row as the list does; minus stops at 1 here too,
        // so two taps from 2 leave 1.
        tap(detail.findViewById(R.id.addToCart));
        assertEquals("Добавлено в корзину", toast());
        assertEquals(View.GONE, detail.findViewById(R.id.addToCart).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.controls).getVisibility());
        assertEquals("1", badge(detail));
        tap(detail.findViewById(R.id.plus));
        assertEquals("2", text(detail, R.id.quantity));
        assertEquals(2, Cart.get("p-soup-2").getQuantity());
        tap(detail.findViewById(R.id.minus));
        tap(detail.findViewById(R.id.minus));
        assertEquals("1", text(detail, R.id.quantity));
        assertEquals(1, Cart.get("p-soup-2").getQuantity());
    }

    @Test
    public void favouritesTabListsTheFavouritesAndFollowsTheDetailScreen() throws Exception {
        MainActivity main = launchMain();
        // Favourites are saved to the database before the tab is selected, and the tab reads them
        // when it opens.
        new Favorites("p-soup-1", 0L).save();
        new Favorites("p-maki-2", 0L).save();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Selecting navigation_meat shows the favourites list.
        navigation.setSelectedItemId(R.id.navigation_meat);
        rows(main, LIST, 2);
        // The adapter holds exactly the two favourites, not merely two visible rows.
        assertEquals(2, ((RecyclerView) main.findViewById(LIST)).getAdapter().getItemCount());
        assertEquals("Маки с огурцом", text(row(main, LIST, 0), R.id.title));
        assertEquals("Мисо-суп", text(row(main, LIST, 1), R.id.title));

        View maki = row(main, LIST, 0);
        // Favourite rows carry the same add and quantity controls as product rows, and a rebound
        // holder also starts the next product at 1.
        tap(maki.findViewById(R.id.addToCart));
        assertEquals("1", badge(main));
        tap(maki.findViewById(R.id.plus));
        RecyclerView list = main.findViewById(LIST);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(maki), 1);
        tap(maki.findViewById(R.id.addToCart));
        assertEquals("1", text(maki, R.id.quantity));
        assertEquals("2", badge(main));

        // Unfavouriting miso on the detail screen shows only after the tab is selected again,
        // which rebuilds the list with one row.
        ProductDetailActivity detail = open(main, 1, ProductDetailActivity.class);
        tap(detail.findViewById(R.id.favoriteBtn));
        navigation.setSelectedItemId(R.id.navigation_home);
        rows(main, LIST, 3);
        navigation.setSelectedItemId(R.id.navigation_meat);
        rows(main, LIST, 1);
        assertEquals("Маки с огурцом", text(row(main, LIST, 0), R.id.title));
    }

    @Test
    public void hasSubGroupsCountsOnlyIncludedChildren() {
        launchMain();
        // g-rolls has included sub-groups and g-soups has none.
        assertTrue(group("g-rolls").hasSubGroups());
        assertFalse(group("g-soups").hasSubGroups());
        // A child of g-soups saved with a last argument of 0 is not counted, so g-soups still has
        // no sub-groups.
        new Groups("g-soups-hidden", "g-soups", "Скрытые", "", "", "", 1, 0).save();
        assertFalse(group("g-soups").hasSubGroups());
    }

    /**
     * Opens the soups group, the second row of the main list, and waits for its two products.
     */
    private static ProductsActivity soups() {
        MainActivity main = launchMain();
        rows(main, LIST, 3);
        ProductsActivity soups = open(main, 1, ProductsActivity.class);
        rows(soups, LIST, 2);
        return soups;
    }

    /**
     * Taps a row of the list and returns the activity it started, failing if that activity is not
     * of the given type.
     */
    private static <T extends Activity> T open(Activity from, int position, Class<T> type) {
        tap(row(from, LIST, position));
        return next(from, type);
    }

    private static void assertProduct(Activity activity, int position, String name, String description, String price) {
        View row = row(activity, LIST, position);
        assertEquals(name, text(row, R.id.title));
        assertEquals(description, text(row, R.id.description));
        assertEquals(price, text(row, R.id.price));
    }

    private static Groups group(String sid) {
        // Looks a group up by its sid through Sugar's query builder and takes the first match.
        return Select.from(Groups.class).where(Condition.prop("sid").eq(sid)).first();
    }
}
