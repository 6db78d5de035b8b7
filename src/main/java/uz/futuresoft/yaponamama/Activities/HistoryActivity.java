/*
 * Shows the user's past orders from the local database, newest first, and refreshes them from the
 * server when it can. onCreate fills the list from the stored rows with updateList, then calls
 * loadOrders, which posts the saved accountId to "get-orders". On an OK reply the order and item
 * records are rebuilt from the JSON and saved in two transactions. The list is then reloaded from
 * the database, so the screen shows stored rows and not the response itself. Tapping an order
 * opens its detail screen by sid.
 */
package uz.futuresoft.yaponamama.Activities;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.orm.SugarRecord;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.futuresoft.yaponamama.Adapters.OrdersAdapter;
import uz.futuresoft.yaponamama.Models.OrderItems;
import uz.futuresoft.yaponamama.Models.Orders;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;
import uz.futuresoft.yaponamama.Utils.ConnectivityReceiver;
import uz.futuresoft.yaponamama.Utils.NetworkManager;
import uz.futuresoft.yaponamama.Utils.Toasty;

public class HistoryActivity extends AppCompatActivity {

    private Context mContext;

    private Toolbar toolbar;
    private TextView empty;
    private OrdersAdapter adapter;
    private List<Orders> list;
    private ListView listView;

    private ProgressDialog pd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the chosen locale to the base context so this screen's strings use it.
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.history));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Created once and reused: loadOrders shows it and both network callbacks cancel it.
        pd = new ProgressDialog(mContext);
        pd.setMessage(getResources().getString(R.string.loading));

        list = new ArrayList<>();
        listView = findViewById(R.id.listView);
        empty = findViewById(R.id.empty);
        // The adapter holds this same list object, so updateList refills it in place and the click
        // handler can index it by row position.
        adapter = new OrdersAdapter(mContext, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the list the adapter draws, so it yields the tapped order,
                // whose sid goes to the detail screen as "id".
                Orders order = list.get(i);

                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("id", order.getSid());
                ActivityOptions options = ActivityOptions
                        .makeCustomAnimation(mContext, R.anim.animation, R.anim.animation2);
                startActivity(intent, options.toBundle());
            }
        });

        updateList();
        loadOrders();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit animations; the toolbar's up button also ends here.
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void notifyChanged() {
        // With no stored orders, the empty view replaces the list.
        if (list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateList() {
        list.clear();

        // Reads every stored Orders row, sorted by date in descending order.
        list.addAll(Select.from(Orders.class).orderBy("date desc").list());

        notifyChanged();
    }

    private void loadOrders() {
        // Without a connection the user gets an error toast, and the stored list stays on screen
        // unchanged.
        if (!ConnectivityReceiver.isConnected()) {
            Toasty.error(mContext, getResources().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
            return;
        }

        String accountId = AndroidUtilities.getPreference("accountId", null);

        // Fetching needs both a logged-in user and a stored accountId; otherwise the method
        // returns with no message and no dialog.
        if (AndroidUtilities.isAuth() && accountId != null) {
            pd.show();

            RequestParams requestParams = new RequestParams();
            requestParams.put("accountId", accountId);

            NetworkManager.getInstance().post("get-orders", new NetworkManager.OnResponse() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Closed before the state check, so the dialog goes away for any reply,
                        // including a non-OK state that shows nothing further. A reply lacking
                        // "state" reaches the catch below with the dialog already closed.
                        pd.cancel();
                        if (response.getString("state").equals("OK")) {
                            final JSONArray orders = response.getJSONArray("orders");

                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears every stored order item before the new ones are
                                    // saved. Orders rows are not deleted here, only saved below.
                                    OrderItems.deleteAll(OrderItems.class);

                                    List<OrderItems> orderItems = new ArrayList<>();
                                    List<Orders> orderRecords = new ArrayList<>();

                                    for (int i = 0; i < orders.length(); i++) {
                                        // A missing field skips only the rest of that order: if
                                        // the second of three orders lacks "url", orders one and
                                        // three are still saved. Each order is added before its
                                        // items are read, so a bad item keeps the order and the
                                        // items before it.
                                        try {
                                            JSONObject orderObject = orders.getJSONObject(i);
                                            Orders order = new Orders(
                                                    orderObject.getString("id"),
                                                    orderObject.getString("system"),
                                                    orderObject.getString("street"),
                                                    orderObject.getString("home"),
                                                    orderObject.getString("apartment"),
                                                    orderObject.getString("entrance"),
                                                    orderObject.getString("floor"),
                                                    orderObject.getString("is_self_service"),
                                                    orderObject.getString("payment_type"),
                                                    orderObject.getString("is_paid"),
                                                    orderObject.getString("total"),
                                                    orderObject.getString("date"),
                                                    orderObject.getString("commentary"),
                                                    orderObject.getString("status"),
                                                    orderObject.getString("cancel_reason"),
                                                    orderObject.getString("url")
                                            );
                                            orderRecords.add(order);

                                            JSONArray items = orderObject.getJSONArray("items");
                                            for (int j = 0; j < items.length(); j++) {
                                                JSONObject item = items.getJSONObject(j);
                                                orderItems.add(new OrderItems(
                                                        item.getString("order_id"),
                                                        item.getString("item_id"),
                                                        item.getString("item_name"),
                                                        item.getString("price"),
                                                        item.getString("amount"),
                                                        item.getString("total")
                                                ));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Orders are saved before items, each list in its own
                                    // transaction. updateList then rereads the table, so the
                                    // screen reflects what was stored.
                                    SugarRecord.saveInTx(orderRecords);
                                    SugarRecord.saveInTx(orderItems);

                                    updateList();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Error error) {
                    // A failed request closes the dialog and shows the error's localized message;
                    // the stored orders stay on screen.
                    pd.cancel();
                    Toasty.error(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }, requestParams);
        }
    }
}
