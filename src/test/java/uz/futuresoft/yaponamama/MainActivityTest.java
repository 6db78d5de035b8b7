/*
 * Checks MainActivity's start-up in two cases. With a network, it stores the fetched catalog and
 * lists three group rows. With no active network, it shows a connection toast and stores nothing.
 */
package uz.futuresoft.yaponamama;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Models.Actions;
import uz.futuresoft.yaponamama.Models.Groups;
import uz.futuresoft.yaponamama.Models.Products;
import uz.futuresoft.yaponamama.Models.Restaurants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Harness {

    @Test
    public void importsTheCatalogAndShowsTheTopLevelGroups() {
        MainActivity main = launchMain();

        // These are counts of the rows the import stored. Six groups are stored but only three
        // become rows below, which by the test name are the top-level ones.
        assertEquals(6, Groups.count(Groups.class));
        assertEquals(11, Products.count(Products.class));
        assertEquals(2, Actions.count(Actions.class));
        assertEquals(2, Restaurants.count(Restaurants.class));

        assertEquals("Японская кухня", main.toolbar.getTitle().toString());
        RecyclerView groups = main.findViewById(R.id.recycler_view);
        // Rows appear only after the import and layout, so the names are read once exactly three
        // children exist.
        waitFor(() -> groups.getChildCount() == 3);
        String[] names = {"Роллы", "Супы", "Напитки"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(main, R.id.recycler_view, i).findViewById(R.id.name)).getText().toString());
        }
    }

    @Test
    public void offlineShowsTheErrorAndImportsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity check that the activity runs on
        // start see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        // The activity is set up only after the shadow change, so its start already sees the
        // offline state.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("Проверьте подключение к интернету", toast());
        // Zero rows in both tables show that the import never ran, not just that its results are
        // hidden.
        assertEquals(0, Groups.count(Groups.class));
        assertEquals(0, Products.count(Products.class));
    }
}
