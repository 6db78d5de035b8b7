/*
 * Shows the About screen with the installed app's version name under a toolbar. The toolbar's up
 * arrow and the back key both close the screen with a custom exit animation. The base context is
 * wrapped by the application's locale manager so that the screen's strings resolve in that locale.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.Application;

public class AboutActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Context mContext;

    private String version;

    private TextView versionTextView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping happens before onCreate, so every getResources call below already uses the
        // locale applied by setLocale.
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        versionTextView = findViewById(R.id.versionTextView);

        // version
        try {
            // Looks up this app's own package. Flag 0 requests no extra package details beyond the
            // basic info, which includes versionName.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionTextView.setText(getResources().getString(R.string.version) + " " + version);
    }

    @Override
    public void onBackPressed() {
        // Set after super so the custom pair replaces the default transition of the finishing
        // activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the up arrow through onBackPressed so both exits share the same animation.
        // Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
