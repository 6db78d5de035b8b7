package uz.futuresoft.yaponamama;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.orm.SugarContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uz.futuresoft.yaponamama.Activities.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's launcher, not a test: Robolectric, the app's host here, starts the manifest's launcher
 * activity against the server of the server_url setting (start the stand-in first) and this
 * prints what the main screen shows. Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The catalog import answers only while the main looper runs.
        RecyclerView groups = activity.findViewById(R.id.recycler_view);
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && ShadowToast.getTextOfLatestToast() == null
                && (groups == null || groups.getChildCount() == 0)) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
            groups = activity.findViewById(R.id.recycler_view);
        }

        System.out.println("Toolbar: " + activity.toolbar.getTitle());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (int i = 0; groups != null && i < groups.getChildCount(); i++) {
            System.out.println("Group: " + ((TextView) groups.getChildAt(i).findViewById(R.id.name)).getText());
        }
        SugarContext.terminate();
    }
}
