package uz.futuresoft.yaponamama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orm.SugarContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;
import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Models.Restaurants;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.CountDrawable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the server stand-in on the app's setting, the app launched through
 * its manifest, and the main looper run until the server's answers have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        SugarContext.terminate();
    }

    /** Runs the main looper, with short sleeps for the network, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a toast and returns its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the manifest's launcher activity and waits for the catalog import. */
    protected static MainActivity launchMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> Restaurants.count(Restaurants.class) > 0);
        return main;
    }

    /** Opens the activity that the given one has just started, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Stores the stand-in's account as a sign-in does. */
    protected static void signIn() {
        AndroidUtilities.setPreference("accountId", "1");
        AndroidUtilities.setPreference("name", "Азиз Каримов");
        AndroidUtilities.setPreference("birthday", "1990-05-14");
        AndroidUtilities.setPreference("phone", "+998901234567");
        AndroidUtilities.setPreference("isAuth", "true");
    }

    /** Taps a toolbar menu item, as the action bar does. */
    protected static void tapMenu(Activity activity, int id) {
        shadowOf(getMainLooper()).idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        activity.onOptionsItemSelected(item);
        shadowOf(getMainLooper()).idle();
    }

    /** The count the cart icon's badge shows. */
    protected static String badge(Activity activity) throws Exception {
        shadowOf(getMainLooper()).idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cart);
        CountDrawable badge = (CountDrawable) ((android.graphics.drawable.LayerDrawable) item.getIcon())
                .findDrawableByLayerId(R.id.ic_group_count);
        Field count = CountDrawable.class.getDeclaredField("count");
        count.setAccessible(true);
        return (String) count.get(badge);
    }

    /** The row at a position of a list on screen. */
    protected static View row(Activity activity, int listId, int position) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view and runs what the tap posted. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The text of a TextView within a view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of a TextView on screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until a list on screen shows the given number of rows. */
    protected static void rows(Activity activity, int listId, int count) {
        waitFor(() -> ((RecyclerView) activity.findViewById(listId)).getChildCount() == count);
    }

    /** Selects a tab of the main screen's bottom navigation. */
    protected static void tab(MainActivity main, int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        shadowOf(getMainLooper()).idle();
    }

    /** The fragment that occupies the screen's R.id.mainContainer. */
    protected static Fragment shown(AppCompatActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** Taps the row at a position of the screen's R.id.listView. */
    protected static void tapEntry(Activity activity, int position) {
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    /** The rows of the screen's R.id.listView, each as the texts of its TextViews joined by "|". */
    protected static List<String> rows(Activity activity) {
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts of a view's TextViews, in layout order, joined by "|". */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) texts.add(text);
        }
        return String.join("|", texts);
    }

    /** The title of the screen's toolbar. */
    protected static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
