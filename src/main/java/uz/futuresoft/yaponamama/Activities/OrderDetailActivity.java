/*
 * Shows one stored order as a list of label/value rows. onCreate reads the order id from the
 * launching intent and loads the matching Orders row and its OrderItems through the ORM. It closes
 * the screen at once if the id is empty or no order matches. It then builds OrderDetail rows in a
 * fixed order (address, items, total, payment, comment, state, cancel reason, date), skipping the
 * optional ones, and hands the list to OrderDetailAdapter. Back and the toolbar up arrow both
 * leave through onBackPressed, which plays the exit animation.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import uz.futuresoft.yaponamama.Adapters.OrderDetailAdapter;
import uz.futuresoft.yaponamama.Models.OrderDetail;
import uz.futuresoft.yaponamama.Models.OrderItems;
import uz.futuresoft.yaponamama.Models.Orders;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Runs before onCreate, so every getResources() lookup on this screen resolves strings in the
     * locale that the locale manager chose.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Application.localeManager.setLocale(base));
    }

    /**
     * Rows shown by the adapter, built once in onCreate; items holds the raw order lines they are
     * built from.
     */
    private List<OrderDetail> list;
    private List<OrderItems> items;

    private OrderDetailAdapter adapter;

    private Context mContext;

    private Orders order;

    private Toolbar toolbar;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        mContext = this;

        // The "id" extra must hold the order's sid, the same value the query below matches on.
        String id = getIntent().getStringExtra("id");

        order = Select.from(Orders.class)
                .where(Condition.prop("sid").eq(id))
                .first();

        // On an empty id or a missing order the activity finishes and returns before any view is
        // touched, so nothing below ever runs with a null order.
        if (id.equals("") || order == null) {
            finish();
            return;
        }
        // Order lines are linked to their order through the orderid column, which holds the
        // order's sid.
        items = Select.from(OrderItems.class)
                .where(Condition.prop("orderid").eq(order.getSid()))
                .list();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("#" + order.getSid());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The street is the base, and house and apartment are appended only when set. For example,
        // street "Main", home "5" and apartment "" give "Main, 5".
        String address = order.getStreet();

        if (order.getHome() != null && !order.getHome().equals("")) {
            address += (", " + order.getHome());
        }
        if (order.getApartment() != null && !order.getApartment().equals("")) {
            address += (", " + order.getApartment());
        }

        list = new ArrayList<>();
        // The address row is added only when is_self_service is exactly "0"; any other value hides
        // it.
        if (order.getIs_self_service().equals("0")) {
            list.add(new OrderDetail(getResources().getString(R.string.address), address));
        }

        for (int i = 0; i < items.size(); i++) {
            OrderItems orderItem = items.get(i);
            // Each item row reads "amount x unit price = line total". Price and total are stored
            // as strings and must parse as numbers, because parseDouble throws on anything else.
            // For example, amount 2, price "15000" and total "30000" give "2 x " + formatted 15000
            // + " = " + formatted 30000.
            String price = orderItem.getAmount() + " x " + AndroidUtilities.getFormattedPrice(Double.parseDouble(orderItem.getPrice()))
                    + " = " + AndroidUtilities.getFormattedPrice(Double.parseDouble(orderItem.getTotal()));
            list.add(new OrderDetail(orderItem.getName(), price));
        }

        // The order total comes from the stored order field, not from summing the item lines.
        list.add(new OrderDetail(getResources().getString(R.string.total), AndroidUtilities.getFormattedPrice(Double.parseDouble(order.getTotal()))));
        list.add(new OrderDetail(getResources().getString(R.string.payment), getPaymentType(order.getPayment_type())));

        if (order.getComment() != null && !order.getComment().equals("")) {
            list.add(new OrderDetail(getResources().getString(R.string.comment), order.getComment()));
        }

        list.add(new OrderDetail(getResources().getString(R.string.state), getStatusText(order.getStatus())));

        // The cancel reason row appears only for status "9" and only when a non-empty reason is
        // stored.
        if (order.getStatus() != null && order.getStatus().equals("9") && order.getReason() != null && !order.getReason().equals("")) {
            list.add(new OrderDetail(getResources().getString(R.string.cancelReason), order.getReason()));
        }

        // The date row is always the last row.
        list.add(new OrderDetail(getResources().getString(R.string.date), AndroidUtilities.getFormattedDateTime(order.getDate())));


        listView = findViewById(R.id.listView);
        adapter = new OrderDetailAdapter(mContext, list);
        listView.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps the default transition for the exit animations once super has finished the
        // activity.
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Maps a status code to its label. Codes "1" to "9" have their own string; any other code gets
     * state_0, and so does a null one.
     */
    private String getStatusText(String id) {
        String status = "";

        switch (id != null ? id : "") {
            case "1":
                status = getResources().getString(R.string.state_1);
                break;
            case "2":
                status = getResources().getString(R.string.state_2);
                break;
            case "3":
                status = getResources().getString(R.string.state_3);
                break;
            case "4":
                status = getResources().getString(R.string.state_4);
                break;
            case "5":
                status = getResources().getString(R.string.state_5);
                break;
            case "6":
                status = getResources().getString(R.string.state_6);
                break;
            case "7":
                status = getResources().getString(R.string.state_7);
                break;
            case "8":
                status = getResources().getString(R.string.state_8);
                break;
            case "9":
                status = getResources().getString(R.string.state_9);
                break;
            default:
                status = getResources().getString(R.string.state_0);
                break;
        }

        return status;
    }

    /**
     * Maps a stored payment code to its label. Five codes are recognised, and any other code
     * leaves text null, which then becomes the row's value.
     */
    private String getPaymentType(String paymentType) {
        String text = null;

        switch (paymentType) {
            case "CASH":
                text = getResources().getString(R.string.cash);
                break;
            case "UZCAR":
                text = getResources().getString(R.string.terminal);
                break;
            case "PAYME":
                text = getResources().getString(R.string.payme);
                break;
            case "CLICK":
                text = getResources().getString(R.string.click);
                break;
            case "CBACK":
                text = getResources().getString(R.string.cashBack);
                break;
        }

        return text;
    }
}
