package uz.futuresoft.yaponamama.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.orm.SugarContext;

/**
 * Application class named in the manifest. It keeps the locale manager, the application context
 * and the device id for the rest of the app, and starts Sugar ORM.
 */
public class Application extends android.app.Application {

    public static LocaleManager localeManager;
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;

    private static Application instance;

    public String udId;

    public static Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Set before anything reads it: activities call localeManager in their own
        // attachBaseContext.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        udId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        SugarContext.init(this);
    }
}
