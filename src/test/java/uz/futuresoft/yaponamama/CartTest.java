/*
 * Drives the cart and checkout screens through Robolectric on top of Harness. Each test launches
 * MainActivity, saves Cart rows straight to the Sugar database, opens the screen the app starts
 * and checks the rows and totals it renders. Delivery is itself a Cart row whose sid picks a price
 * band. The tests check which band Cart.getDeliveryItem chooses and that checkout inserts, removes
 * and re-adds that row. Sent orders are read back by posting to the server's get-orders endpoint
 * with the account that signIn stores, so signIn must run before orders are checked.
 */
package uz.futuresoft.yaponamama;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import uz.futuresoft.yaponamama.Activities.AuthActivity;
import uz.futuresoft.yaponamama.Activities.CartActivity;
import uz.futuresoft.yaponamama.Activities.CheckoutActivity;
import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Activities.ProductDetailActivity;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Models.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends Harness {

    private static final int LIST = R.id.recycler_view;
    /**
     * Sids of the three delivery rows, one per band of the goods total; deliveryFor shows that 50
     * 000 and 150 000 each still belong to the lower band.
     */
    private static final String UP_TO_50 = "e1b41e0a-9c69-4c70-b771-1834c984f02f";
    private static final String UP_TO_150 = "73101c2f-5930-4f49-b71a-7d5b1a9951f5";
    private static final String ABOVE = "5a8930a8-a762-4d2c-8d0d-2d50c287e220";

    @Test
    public void cartListsTheRowsWithTheirTotalsAndEditsThem() {
        MainActivity main = launchMain();
        CartActivity cart = openCart(main);
        // With nothing saved, the cart shows only its empty view and hides the total block.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.totalBlock).getVisibility());

        new Cart("p-maki-1", 2).save();
        new Cart("p-soup-1", 1).save();
        new Cart(UP_TO_150, 1).save();
        // Reopened so that the new screen loads the three rows just saved.
        cart = openCart(main);
        // The delivery row is listed as a third row after the goods, and each price is a line
        // total: row 0 is 2 × 25 000 = 50 000.
        rows(cart, LIST, 3);
        assertEquals("50 000 сум", text(row(cart, LIST, 0), R.id.price));
        assertEquals("2", text(row(cart, LIST, 0), R.id.quantity));
        assertEquals("18 000 сум", text(row(cart, LIST, 1), R.id.price));
        View delivery = row(cart, LIST, 2);
        assertEquals("5 000 сум", text(delivery, R.id.price));
        // The delivery row hides the image, the quantity controls and the remove button, so it
        // can't be edited from the list.
        for (int id : new int[]{R.id.image, R.id.controls, R.id.removeItemBtn}) {
            assertEquals(View.GONE, delivery.findViewById(id).getVisibility());
        }
        // 50 000 + 18 000 + 5 000 = 73 000, so the delivery row counts in the total.
        assertEquals("73 000 сум", text(cart, R.id.totalValue));
        // Unlike a product row, tapping the delivery row starts no activity.
        tap(delivery);
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Plus raises row 0 to 3 portions, 75 000, and the total follows at once to 98 000 without
        // reopening the screen.
        tap(row(cart, LIST, 0).findViewById(R.id.plus));
        assertEquals("75 000 сум", text(row(cart, LIST, 0), R.id.price));
        assertEquals("98 000 сум", text(cart, R.id.totalValue));
        tap(row(cart, LIST, 0).findViewById(R.id.minus));
        assertEquals("50 000 сум", text(row(cart, LIST, 0), R.id.price));
        assertEquals("73 000 сум", text(cart, R.id.totalValue));

        // Removing the soup deletes its Cart row and drops it from the list; the total becomes 50
        // 000 + 5 000 = 55 000, with the delivery row left as it was.
        tap(row(cart, LIST, 1).findViewById(R.id.removeItemBtn));
        assertEquals("Удалено из корзины", toast());
        rows(cart, LIST, 2);
        assertNull(Cart.get("p-soup-1"));
        assertEquals("55 000 сум", text(cart, R.id.totalValue));

        // A product row opens ProductDetailActivity for that product.
        tap(row(cart, LIST, 0));
        assertEquals("Маки с лососем", text(next(cart, ProductDetailActivity.class), R.id.name));
    }

    @Test
    public void checkoutAsksToSignInThenAddsTheDeliveryAndSendsTheOrder() throws Exception {
        MainActivity main = launchMain();
        new Cart("p-maki-1", 2).save();
        new Cart("p-soup-2", 1).save();
        CartActivity cart = openCart(main);
        // Without a stored sign-in, checkout starts AuthActivity instead of CheckoutActivity.
        tap(cart.findViewById(R.id.checkOutBtn));
        next(cart, AuthActivity.class);
        signIn();
        // After signIn the same button opens CheckoutActivity, which adds the delivery row: goods
        // of 50 000 + 36 000 = 86 000 fall in the band up to 150 000, so the total is 91 000.
        CheckoutActivity checkout = checkout(cart);
        assertOnlyDelivery(UP_TO_150);
        assertEquals("91 000 сум", text(checkout, R.id.totalValue));
        // Self-service removes the delivery row, leaving the two product rows and 86 000; tapping
        // it again puts back one delivery row, not a second.
        tap(checkout.findViewById(R.id.selfService));
        assertEquals(2, Cart.count(Cart.class));
        assertEquals("86 000 сум", text(checkout, R.id.totalValue));
        tap(checkout.findViewById(R.id.selfService));
        assertOnlyDelivery(UP_TO_150);

        ((EditText) checkout.findViewById(R.id.street)).setText("ул. Лесная");
        ((EditText) checkout.findViewById(R.id.home)).setText("7");
        // Payme is chosen so that sending ends by opening a payment page.
        tap(checkout.findViewById(R.id.payme));
        tap(checkout.findViewById(R.id.sendBtn));
        // Sending goes over the network, so the looper runs until the activity finishes; the cart
        // is empty afterwards.
        waitFor(checkout::isFinishing);
        assertEquals("Заказ отправлен", toast());
        assertEquals(0, Cart.count(Cart.class));
        Intent pay = shadowOf(checkout).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The payment page is /pay/ plus the new order id, resolved against server_url.
        assertEquals(new URL(new URL(serverUrl()), "/pay/105").toString(), pay.getDataString());

        JSONArray orders = orders();
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        // The server numbers the new order 105, after its four past ones. The delivery row is sent
        // as an ordinary item with amount 1 and total 5000.
        assertEquals("105", order.getString("id"));
        assertEquals("ул. Лесная 7 0 PAYME 91000",
                order.getString("street") + " " + order.getString("home") + " " + order.getString("is_self_service")
                        + " " + order.getString("payment_type") + " " + order.getString("total"));
        assertEquals("p-maki-1 2 50000, p-soup-2 1 36000, " + UP_TO_150 + " 1 5000", items(order));
    }

    @Test
    public void deliveryBandsEndAt50000And150000Inclusive() {
        // deliveryFor totals 2 × first + second: 50 000 is the top of the lowest band, 50 001
        // starts the next one, 150 000 is still in it and 150 001 is above it.
        assertEquals(UP_TO_50, deliveryFor(20000, 10000));
        assertEquals(UP_TO_150, deliveryFor(20000, 10001));
        assertEquals(UP_TO_150, deliveryFor(70000, 10000));
        assertEquals(ABOVE, deliveryFor(70000, 10001));
    }

    @Test
    public void deliveryWithAnEmptyStreetIsRefusedAndSelfServiceNeedsNone() throws Exception {
        MainActivity main = launchMain();
        signIn();
        new Cart("p-soup-1", 1).save();
        CheckoutActivity checkout = checkout(openCart(main));
        ((EditText) checkout.findViewById(R.id.street)).setText("  ");
        tap(checkout.findViewById(R.id.sendBtn));
        assertEquals("Укажите улицу", toast());
        assertFalse(checkout.isFinishing());

        // Self-service needs no street. That order starts no payment activity and is the fifth one
        // the server returns, holding only the soup at 18 000.
        tap(checkout.findViewById(R.id.selfService));
        tap(checkout.findViewById(R.id.sendBtn));
        waitFor(checkout::isFinishing);
        assertNull(shadowOf(checkout).getNextStartedActivity());
        JSONArray orders = orders();
        assertEquals(5, orders.length()); // the four past orders and the self-service one
        assertEquals("p-soup-1 1 18000", items(orders.getJSONObject(4)));
    }

    /**
     * Opens the cart through the toolbar's cart item.
     */
    private static CartActivity openCart(MainActivity main) {
        tapMenu(main, R.id.cart);
        return next(main, CartActivity.class);
    }

    /**
     * Returns the CheckoutActivity that the cart starts; next fails if the app started
     * AuthActivity instead, so signIn must come first.
     */
    private static CheckoutActivity checkout(CartActivity cart) {
        tap(cart.findViewById(R.id.checkOutBtn));
        return next(cart, CheckoutActivity.class);
    }

    private static void assertOnlyDelivery(String sid) {
        // Counts the rows whose sid is a delivery item, which proves the toggling left neither two
        // bands nor a duplicate.
        long rows = Cart.listAll(Cart.class).stream().filter(c -> Cart.isDeliveryItem(c.getSid())).count();
        assertEquals(1, rows);
        assertEquals(1, Cart.get(sid).getQuantity());
    }

    /** Two rows, the first of two portions. */
    private static String deliveryFor(double first, double second) {
        // Clears the cart first so that rows from an earlier call don't add to the total.
        Cart.deleteAll(Cart.class);
        new Products("t-1", "", "", "", "", "", "", "", first, "dish", "", 1, 1).save();
        new Products("t-2", "", "", "", "", "", "", "", second, "dish", "", 2, 1).save();
        new Cart("t-1", 2).save();
        new Cart("t-2", 1).save();
        // The sid of the delivery row that Cart picks for these two rows.
        return Cart.getDeliveryItem().getSid();
    }

    private static String serverUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    /** The stand-in's orders of account 1, through get-orders. */
    private static JSONArray orders() throws Exception {
        // setDoOutput turns the request into a POST, and the body carries the form field
        // accountId=1, the account that signIn stores.
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "get-orders").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("accountId=1".getBytes(StandardCharsets.UTF_8));
        // The reply is a JSON object, and its orders array is returned as it stands.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("orders");
    }

    private static String items(JSONObject order) throws Exception {
        JSONArray items = order.getJSONArray("items");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Each item becomes "item_id amount total", joined by ", ", which is the form the
            // assertions compare.
            s.append(i > 0 ? ", " : "").append(item.getString("item_id")).append(' ')
                    .append(item.getString("amount")).append(' ').append(item.getString("total"));
        }
        return s.toString();
    }
}
