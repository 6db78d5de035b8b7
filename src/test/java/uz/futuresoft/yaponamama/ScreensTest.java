/*
 * Walks the app's secondary screens. These are the promotions and restaurants tabs with the detail
 * screens they open, the language switch with its process restart, the about and payment screens,
 * and the models' per-language getters. Each screen test starts from launchMain or a built
 * activity and reads rows only after list has waited for their count. It follows clicks through
 * next or click, which read the activity the click started. Images are checked by pixel colour
 * against the one-colour PNGs that ApiServer.placeholder draws.
 */
package uz.futuresoft.yaponamama;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.security.Permission;
import java.util.Arrays;

import uz.futuresoft.yaponamama.Activities.AboutActivity;
import uz.futuresoft.yaponamama.Activities.ActionDetailActivity;
import uz.futuresoft.yaponamama.Activities.LanguageActivity;
import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Activities.PaymentActivity;
import uz.futuresoft.yaponamama.Activities.ProductsActivity;
import uz.futuresoft.yaponamama.Activities.RestaurantActivity;
import uz.futuresoft.yaponamama.Models.Actions;
import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.Models.Restaurants;
import uz.futuresoft.yaponamama.Utils.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes decoded bitmaps hold real pixels, which assertImage reads with
 * getPixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends Harness {

    /**
     * Returns only once exactly count rows are laid out, so callers can then fetch each of those
     * positions.
     */
    private static RecyclerView list(View parent, int count) {
        RecyclerView list = parent.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so call
        // this only after list has waited for the rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for Glide to show the stand-in's one-colour placeholder of that image name. */
    private static void assertImage(View parent, String name) {
        ImageView view = parent.findViewById(R.id.image);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Uses the same colour formula as ApiServer.placeholder. The low 16 bits of the name's
        // hash divided by 65536 give a hue in [0, 1); for example, a masked value of 32768 gives
        // hue 0.5. Saturation is 0.5 and brightness 0.85, and getRGB sets alpha to 0xff, matching
        // the opaque pixel that getPixel returns.
        int rgb = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f).getRGB();
        // The centre pixel is compared, so scaling or cropping the one-colour image in the view
        // cannot change the result.
        assertEquals(rgb, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Gives null when the click started no activity, which the north restaurant's tour check
        // relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void promotionsTabListsThePromotionsAndOpensOne() {
        MainActivity main = launchMain();
        tab(main, R.id.navigation_actions);
        assertEquals("Акции", title(main));
        RecyclerView list = list(shown(main).getView(), 2);
        assertEquals("Мисо-суп в подарок", texts(item(list, 0)));
        assertEquals("Скидка 20% по вторникам", texts(item(list, 1)));
        assertImage(item(list, 0), "action-miso-ru.png");
        assertImage(item(list, 1), "action-tuesday-ru.png");

        item(list, 0).performClick();
        ActionDetailActivity detail = next(main, ActionDetailActivity.class);
        assertEquals("Мисо-суп в подарок", texts(detail.findViewById(R.id.title)));
        // trim drops any whitespace around the promotion text before the comparison.
        assertEquals("К заказу от 150 000 сум.", texts(detail.findViewById(R.id.text)).trim());
        assertImage(detail.getWindow().getDecorView(), "action-miso-ru.png");
    }

    @Test
    public void restaurantsTabOpensARestaurantAndItsLinks() {
        MainActivity main = launchMain();
        tab(main, R.id.navigation_restaurants);
        assertEquals("Рестораны", title(main));
        RecyclerView list = list(shown(main).getView(), 2);
        assertEquals("Ресторан в центре", texts(item(list, 0)));
        assertEquals("Ресторан на севере", texts(item(list, 1)));
        assertImage(item(list, 0), "rest-center.png");

        item(list, 0).performClick();
        RestaurantActivity center = next(main, RestaurantActivity.class);
        assertEquals("Ресторан в центре", title(center));
        assertEquals("Ул. Садовая, 12, 10-23", texts(center.findViewById(R.id.text)).trim());
        // Both buttons must fire ACTION_VIEW intents, and the map link carries the restaurant's
        // coordinates as q=latitude,longitude.
        assertView(click(center, R.id.tourBtn), "https://tour.example.org/center");
        assertView(click(center, R.id.mapBtn), "https://maps.example.org/?q=41.3111,69.2797");

        item(list, 1).performClick();
        RestaurantActivity north = next(main, RestaurantActivity.class);
        // The north restaurant has no tour link, so its tour button starts nothing.
        assertNull(click(north, R.id.tourBtn));
        assertView(click(north, R.id.mapBtn), "https://maps.example.org/?q=41.3552,69.2871");
    }

    /**
     * Opens the language screen through profile entry 3, then taps the language at position (0
     * Uzbek, 1 Russian, 2 English, as the rows check shows). Returns the MainActivity that the
     * switch restarts.
     */
    private static MainActivity pickLanguage(MainActivity main, int position) {
        tab(main, R.id.navigation_profile);
        tapEntry(main, 3);
        LanguageActivity screen = next(main, LanguageActivity.class);
        assertEquals(Arrays.asList("O'zbekcha", "Русский", "English"), rows(screen));
        // The switch ends the process with System.exit, so this security manager turns that exit
        // into a SecurityException the test can catch. The empty checkPermission allows everything
        // else, including removing the manager again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            tapEntry(screen, position);
            // Reaching this line means no exit happened, which counts as a failure.
            fail("the process was not ended");
        } catch (SecurityException exit) {
            // LanguageActivity ends the process once MainActivity is restarted
        } finally {
            // Removed in finally so later tests run without the exit trap, whether or not the exit
            // came.
            System.setSecurityManager(null);
        }
        MainActivity restarted = next(screen, MainActivity.class);
        // The comparison is exact, so the restart must clear the old task and start a new one with
        // no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restarted.getIntent().getFlags());
        return restarted;
    }

    /**
     * Checks a relaunched main screen in one language: its title, then the three group rows joined
     * with |. It then opens the second group (the soups) and checks that the first of its two
     * product rows starts with the soup text. startsWith leaves any later texts in that row
     * unchecked.
     */
    private static void assertScreens(MainActivity main, String title, String groups, String soup) {
        assertEquals(title, title(main));
        RecyclerView list = list(shown(main).getView(), 3);
        assertEquals(groups, texts(item(list, 0)) + "|" + texts(item(list, 1)) + "|" + texts(item(list, 2)));
        item(list, 1).performClick();
        ProductsActivity products = next(main, ProductsActivity.class);
        assertTrue(texts(item(list(products.getWindow().getDecorView(), 2), 0)).startsWith(soup));
    }

    @Test
    public void languageSwitchesTheScreensAndTheCatalog() {
        signIn();
        MainActivity english = pickLanguage(launchMain(), 2);
        assertEquals("en", Application.localeManager.getLanguage());
        // English is position 2 of the list checked in pickLanguage.
        assertScreens(english, "Japanese Cuisine", "Rolls|Soups|Drinks", "Chicken ramen|Noodles, chicken, egg.|36 000 sum");

        // Switching from the English screen back to Uzbek shows that screens and catalog follow
        // every switch, not only the first.
        MainActivity uzbek = pickLanguage(english, 0);
        assertEquals("uz", Application.localeManager.getLanguage());
        assertScreens(uzbek, "Yapon oshxonasi", "Rollar|Sho'rvalar|Ichimliklar", "Tovuqli ramen|Lag'mon, tovuq, tuxum.|36 000 so'm");
    }

    @Test
    public void aboutShowsTheVersion() {
        signIn();
        MainActivity main = launchMain();
        tab(main, R.id.navigation_profile);
        tapEntry(main, 4);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("О приложении", title(about));
        assertEquals("Версия 1.0", texts(about.findViewById(R.id.versionTextView)));
    }

    @Test
    public void paymentScreenShowsItsLayout() {
        // Built with no intent extras; only the inflated toolbar and the text of the layout are
        // checked.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        assertNotNull(payment.findViewById(R.id.toolbar));
        // The whole content view's texts equal the title alone, so the layout shows no other text.
        assertEquals("Оплата", texts(payment.findViewById(android.R.id.content)));
    }

    @Test
    public void modelsFollowTheLanguageRules() {
        // The models get empty or null values in some languages, so the table below pins what each
        // getter returns then.
        Groups group = new Groups("g", "", "Супы", "Sho'rvalar", "", "", 1, 1);
        Products product = new Products("p", "", "Суп", null, "Soup", "Описание", "", "Description", 1, "dish", "", 1, 1);
        Actions action = new Actions("a", "", "Текст", "ru.png", "Sarlavha", "Matn", "", "Title", "", null, 1);
        Restaurants restaurant = new Restaurants("r", "", "Ресторан", "Описание", "Restoran", "", null, "Description", "", "", "");
        // Groups, products and actions fall back when a language's value is empty or null. The
        // empty English group name gives Супы, both uz and en action images give ru.png, and the
        // Russian action title comes out as the Uzbek Sarlavha. Restaurants do not fall back: the
        // uz description stays "" and the en name stays null.
        String[][] expected = {
                {"ru", "Супы", "Суп", "Описание", "Sarlavha", "Текст", "ru.png", "Ресторан", "Описание"},
                {"uz", "Sho'rvalar", "Суп", "Описание", "Sarlavha", "Matn", "ru.png", "Restoran", ""},
                {"en", "Супы", "Soup", "Description", "Title", "Текст", "ru.png", null, "Description"}};
        for (String[] e : expected) {
            // The language is set before each row's getters run, so every row reads the values for
            // its own locale in the order ru, uz, en.
            Application.localeManager.setNewLocale(RuntimeEnvironment.getApplication(), e[0]);
            assertArrayEquals(e, new String[]{e[0], group.getName(), product.getName(), product.getDescription(), action.getTitle(),
                    action.getText(), action.getImage(), restaurant.getName(), restaurant.getDescription()});
        }
    }
}
