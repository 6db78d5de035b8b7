/*
 * Builds toasts whose view is a plain TextView with white text on a fixed background colour for
 * each kind. error and info take a duration, while success is always short. Each method returns
 * the toast without showing it, so callers must call show().
 */
package uz.futuresoft.yaponamama.Utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts in the colour of their kind: error red, info blue, success green.
 */
public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, Color.parseColor("#D32F2F"));
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration, Color.parseColor("#1976D2"));
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT, Color.parseColor("#388E3C"));
    }

    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        // Padding is given in raw pixels, not dp, so it looks smaller on denser screens.
        view.setPadding(32, 16, 32, 16);
        toast.setView(view);
        return toast;
    }
}
