package uz.futuresoft.yaponamama.Utils;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uz.futuresoft.yaponamama.R;

/**
 * Helpers shared by the screens: the UI thread, the default shared preferences and the formats
 * of prices and dates.
 */
public class AndroidUtilities {

    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getPreference(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(Application.mContext).getString(key, defaultValue);
    }

    public static void setPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(Application.mContext).edit().putString(key, value).apply();
    }

    /**
     * True once a sign-up or sign-in has stored the account.
     */
    public static boolean isAuth() {
        return "true".equals(getPreference("isAuth", "false"));
    }

    /**
     * Groups thousands by spaces, without decimals, and adds the currency word of the current
     * language: 36000 gives "36 000 сум".
     */
    public static String getFormattedPrice(double price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(' ');
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        String currency = Application.localeManager.setLocale(Application.mContext).getString(R.string.currency);
        return format.format(price) + " " + currency;
    }

    /**
     * "2019-03-05 14:20:00" gives "05.03.2019". Text that does not parse is returned as it is.
     */
    public static String getFormattedDate(String date) {
        return reformat(date, "dd.MM.yyyy");
    }

    /**
     * "2019-03-05 14:20:00" gives "05.03.2019 14:20". Text that does not parse is returned as it is.
     */
    public static String getFormattedDateTime(String date) {
        return reformat(date, "dd.MM.yyyy HH:mm");
    }

    private static String reformat(String date, String pattern) {
        try {
            Date parsed = new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date);
            return new SimpleDateFormat(pattern, Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
