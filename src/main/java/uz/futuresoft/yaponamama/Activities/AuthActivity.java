/*
 * Hosts the sign-in or registration flow. It sets up a toolbar with an up arrow, then places a
 * RegisterFragment in mainContainer. Back and up both leave with the app's exit animation. The
 * toolbar is a public field, so other classes can reach it once onCreate has assigned it.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import uz.futuresoft.yaponamama.Fragments.RegisterFragment;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;

public class AuthActivity extends AppCompatActivity {

    /**
     * Public and assigned in onCreate, so code that reads it before then gets null.
     */
    public Toolbar toolbar;
    private FragmentManager fragmentManager;

    private Context mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fragmentManager = getSupportFragmentManager();

        // The registration fragment is the only fragment this activity places itself.
        showFragment(new RegisterFragment(false));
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

    /**
     * The transaction is posted to the UI thread. replace removes whatever mainContainer holds,
     * and because nothing is added to the back stack, back closes the activity instead of
     * returning to a previous fragment.
     */
    private void showFragment(Fragment fragment) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().replace(R.id.mainContainer, fragment).commit();
            }
        });
    }
}
