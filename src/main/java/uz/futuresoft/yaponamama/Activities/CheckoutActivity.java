/*
 * Builds and sends one order from the locally stored cart. The self-service switch drives
 * updateDelivery, which rewrites the cart's delivery row and the shown total once at start and
 * again on each flip. sendOrder reads every cart row, the address fields, the payment choice and
 * the comment, and posts them to send-order. The progress dialog is shown before the request and
 * cancelled in both callbacks. A reply whose state is OK empties the cart and closes the screen;
 * any other reply leaves the cart as it was.
 */
package uz.futuresoft.yaponamama.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.NetworkManager;
import uz.futuresoft.yaponamama.Utils.Toasty;

/**
 * Checkout of the cart for a signed-in user: the address or self-service, the payment type and a
 * comment. With delivery the cart holds exactly one delivery row, priced for the other rows.
 */
public class CheckoutActivity extends AppCompatActivity {

    private Context mContext;

    private Toolbar toolbar;

    private EditText street;
    private EditText home;
    private EditText apartment;
    private EditText entrance;
    private EditText floor;
    private Switch selfService;
    private RadioGroup paymentType;
    private EditText comment;
    private TextView totalValue;
    private Button sendBtn;

    private ProgressDialog pd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource this screen reads, titles and messages included, comes from the context
        // that Application.localeManager.setLocale returns, not from newBase itself.
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.checkout));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        pd = new ProgressDialog(mContext);
        pd.setMessage(getResources().getString(R.string.loading));

        street = findViewById(R.id.street);
        home = findViewById(R.id.home);
        apartment = findViewById(R.id.apartment);
        entrance = findViewById(R.id.entrance);
        floor = findViewById(R.id.floor);
        selfService = findViewById(R.id.selfService);
        paymentType = findViewById(R.id.paymentType);
        comment = findViewById(R.id.comment);
        totalValue = findViewById(R.id.totalValue);
        sendBtn = findViewById(R.id.sendBtn);

        // Setting the listener does not fire it; only later toggles do, so the call at the end of
        // onCreate sets the cart up for the switch's first state.
        selfService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateDelivery();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOrder();
            }
        });

        updateDelivery();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the closing transition uses these animations instead of the default
        // ones.
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed, so it closes with the same
        // animation.
        onBackPressed();
        return true;
    }

    /**
     * Drops the delivery rows, then adds the one that matches the other rows unless the order is
     * picked up, and shows the total with it.
     */
    private void updateDelivery() {
        // Deleting every delivery row before maybe adding one keeps the count at zero or one
        // however often the switch flips. With two dishes and a delivery row, turning self-service
        // on leaves the two dishes, and turning it off again adds back a single row.
        List<Cart> carts = Cart.listAll(Cart.class);
        for (int i = 0; i < carts.size(); i++) {
            if (Cart.isDeliveryItem(carts.get(i).getSid())) {
                carts.get(i).delete();
            }
        }
        if (!selfService.isChecked()) {
            Cart.getDeliveryItem().save();
        }
        // Read after the save, so the shown total includes the new delivery row when there is one.
        totalValue.setText(Cart.getTotalPrice());
    }

    private String getPaymentType() {
        // Returns the code sent as payment_type. When no button is checked the id is -1, which
        // falls to the default, so the order goes out as CASH.
        switch (paymentType.getCheckedRadioButtonId()) {
            case R.id.terminal:
                return "UZCAR";
            case R.id.payme:
                return "PAYME";
            case R.id.click:
                return "CLICK";
            case R.id.cashBack:
                return "CBACK";
            default:
                return "CASH";
        }
    }

    private void sendOrder() {
        // Delivery needs at least the street; a picked-up order needs no address.
        if (!selfService.isChecked() && street.getText().toString().trim().isEmpty()) {
            Toasty.error(mContext, getResources().getString(R.string.emptyStreet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Every cart row goes in, the delivery row too, as an object such as {"id": sid, "amount":
        // 2}. The array is sent as one string in the items field.
        JSONArray items = new JSONArray();
        try {
            List<Cart> carts = Cart.listAll(Cart.class);
            for (int i = 0; i < carts.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("id", carts.get(i).getSid());
                item.put("amount", carts.get(i).getQuantity());
                items.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // Read from the preference saved at sign-in, or null if none was saved. The address fields
        // are sent trimmed even for self-service, and are empty if left blank.
        params.put("accountId", AndroidUtilities.getPreference("accountId", null));
        params.put("street", street.getText().toString().trim());
        params.put("home", home.getText().toString().trim());
        params.put("apartment", apartment.getText().toString().trim());
        params.put("entrance", entrance.getText().toString().trim());
        params.put("floor", floor.getText().toString().trim());
        params.put("is_self_service", selfService.isChecked() ? "1" : "0");
        params.put("payment_type", getPaymentType());
        params.put("comment", comment.getText().toString().trim());
        params.put("items", items.toString());

        // Cancelled in onSuccess and onError alike, so the dialog goes away on either outcome.
        pd.show();

        NetworkManager.getInstance().post("send-order", new NetworkManager.OnResponse() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                pd.cancel();
                if (response.getString("state").equals("OK")) {
                    // The cart is cleared only after the server confirms; on any other state it
                    // stays, so the user can send again.
                    Cart.deleteAll(Cart.class);
                    Toasty.success(mContext, getResources().getString(R.string.orderSent)).show();

                    String url = response.getString("url");
                    // An empty url means nothing to open. A non-empty one is handed to whatever
                    // app handles ACTION_VIEW for it, before this screen finishes.
                    if (!url.equals("")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    finish();
                } else {
                    Toasty.error(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Error error) throws JSONException {
                pd.cancel();
                Toasty.error(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }, params);
    }
}
