/*
 * Shows the customer's cashback barcode image and balance. Values cached in preferences appear
 * first. Two posts, get-bar-code and get-balance, each send the stored accountId, and when the
 * response's state is "OK" the new value replaces the cached one both in preferences and on
 * screen. Each request is skipped when there is no connection, which shows an error toast, and
 * also when there is no signed-in account, which happens silently. Any other state leaves the
 * cached value in place.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.ConnectivityReceiver;
import uz.futuresoft.yaponamama.Utils.NetworkManager;
import uz.futuresoft.yaponamama.Utils.Toasty;

public class CashbackActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Context mContext;

    private ImageView barCodeView;
    private TextView balanceTextView;

    /**
     * Base64 text of the barcode image. It is null until it is cached or fetched, and
     * updateBarCode does nothing while it is null.
     */
    private String barCode;
    /**
     * Balance as numeric text. It defaults to "0", so before the first successful fetch the screen
     * shows a zero balance.
     */
    private String balance;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.cashBack));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        barCodeView = findViewById(R.id.barCodeView);
        balanceTextView = findViewById(R.id.balance);

        barCode = AndroidUtilities.getPreference("barCode", null);
        balance = AndroidUtilities.getPreference("balance", "0");

        // Both requests are asynchronous. The cached barcode and balance below show at once, and
        // each is replaced when its request succeeds.
        getBarCode();
        getBalance();

        updateBarCode();
        updateBalance();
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

    private void getBarCode() {

        // The connection check comes before the sign-in check, so an offline user sees the toast
        // even when signed out. Since both requests check, two toasts appear.
        if(!ConnectivityReceiver.isConnected()) {
            Toasty.error(mContext, getResources().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
            return;
        }

        String accountId = AndroidUtilities.getPreference("accountId", null);

        // Signed-out users and a missing accountId end here with no request and no message.
        if(!AndroidUtilities.isAuth() || accountId == null)
            return;

        RequestParams params = new RequestParams();
        params.put("accountId", accountId);

        NetworkManager.getInstance().post("get-bar-code", new NetworkManager.OnResponse() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                String status = response.getString("state");
                // A state other than "OK" is ignored, so the old barcode stays and no error is
                // shown. A missing key makes getString throw JSONException, which onSuccess
                // declares.
                if(status.equals("OK")) {
                    barCode = response.getString("image");
                    // Stored before drawing, so the next opening shows this image even when
                    // offline.
                    AndroidUtilities.setPreference("barCode", barCode);
                    updateBarCode();
                }
            }

            @Override
            public void onError(Error error) throws JSONException {
                Toasty.error(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    private void getBalance() {

        if(!ConnectivityReceiver.isConnected()) {
            Toasty.error(mContext, getResources().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
            return;
        }

        String accountId = AndroidUtilities.getPreference("accountId", null);

        if(!AndroidUtilities.isAuth() || accountId == null)
            return;

        RequestParams params = new RequestParams();
        params.put("accountId", accountId);

        NetworkManager.getInstance().post("get-balance", new NetworkManager.OnResponse() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                String status = response.getString("state");
                if(status.equals("OK")) {
                    // getString also accepts a numeric JSON value and returns its text, which
                    // updateBalance later parses.
                    balance = response.getString("balance");
                    AndroidUtilities.setPreference("balance", balance);
                    updateBalance();
                }
            }

            @Override
            public void onError(Error error) throws JSONException {
                Toasty.error(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    private void updateBarCode() {
        if (barCode == null) return;

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs on the UI thread. If the bytes are not an image, decodeByteArray
                // returns null and setImageBitmap(null) leaves the view empty.
                byte[] decodedString = Base64.decode(barCode, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
                barCodeView.setImageBitmap(bitmap);
            }
        });
    }

    private void updateBalance() {
        if (balance == null) return;

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // For example, "12500" parses to 12500.0 before getFormattedPrice formats it. Text
                // that is not a number makes parseDouble throw NumberFormatException.
                String balanceFormatted = AndroidUtilities.getFormattedPrice(Double.parseDouble(balance));
                balanceTextView.setText(getResources().getString(R.string.yourBalance) + " " + balanceFormatted);
            }
        });
    }
}
