/*
 * Checks the profile's order history, order detail and cashback screens against the server's data
 * and against the copies the app keeps. Each test signs in, launches MainActivity and selects the
 * profile tab once, keeping the result in main. It then opens screens by their position in the
 * profile list. Orders and their items are stored in the database, and the balance and barcode in
 * preferences. The tests stop the server or drop the network to show that the screens fall back to
 * those copies.
 */
package uz.futuresoft.yaponamama;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import uz.futuresoft.yaponamama.Activities.CashbackActivity;
import uz.futuresoft.yaponamama.Activities.HistoryActivity;
import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Activities.OrderDetailActivity;
import uz.futuresoft.yaponamama.Models.OrderItems;
import uz.futuresoft.yaponamama.Models.Orders;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give decoded and displayed bitmaps real pixels, which sameAs then compares.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest extends Harness {

    /**
     * Set on the first openFromProfile call and reused, so later openings in one test start from
     * the same main screen.
     */
    private MainActivity main;

    /**
     * Entry 1 of the profile list opens history and entry 2 opens cashback.
     */
    private <T extends Activity> T openFromProfile(int entry, Class<T> type) {
        if (main == null) {
            signIn();
            main = launchMain();
            tab(main, R.id.navigation_profile);
        }
        tapEntry(main, entry);
        return next(main, type);
    }

    private HistoryActivity history(int rows) {
        HistoryActivity history = openFromProfile(1, HistoryActivity.class);
        // Rows come from the server, so the looper runs until the list reaches the expected count.
        waitFor(() -> rows(history).size() == rows);
        return history;
    }

    private static List<String> detail(HistoryActivity history, int position) {
        tapEntry(history, position);
        return rows(next(history, OrderDetailActivity.class));
    }

    /**
     * With no active network info, the app treats the device as offline.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void historyListsTheOrdersNewestFirstAndOpensTheirDetail() {
        HistoryActivity history = history(4);
        assertEquals("История заказов", title(history));
        // Loading history also stores the four orders and their eight items in the database.
        assertEquals(4, Orders.count(Orders.class));
        assertEquals(8, OrderItems.count(OrderItems.class));
        // Orders are listed newest first, each as number, date, state text and total.
        assertEquals(Arrays.asList("#104|20.01.2025|Принят|36 000 сум", "#103|01.12.2024|Отменён|35 000 сум",
                "#102|12.11.2024|Готов|102 000 сум", "#101|05.10.2024|В пути|59 000 сум"), rows(history));

        tapEntry(history, 3);
        OrderDetailActivity detail = next(history, OrderDetailActivity.class);
        assertEquals("#101", title(detail));
        // #101 totals 36 000 + 18 000 + 5 000 = 59 000, with the delivery listed as an item.
        assertEquals(Arrays.asList("Адрес|ул. Садовая, 12, 34", "Ролл с крабом|1 x 36 000 сум = 36 000 сум",
                "Маки с огурцом|1 x 18 000 сум = 18 000 сум", "Доставка|1 x 5 000 сум = 5 000 сум", "Итого|59 000 сум",
                "Оплата|Наличные", "Комментарий|Позвонить заранее", "Статус|В пути", "Дата|05.10.2024 19:42"), rows(detail));
        // #102 has no address or comment row and totals 2 × 42 000 + 18 000 = 102 000.
        assertEquals(Arrays.asList("Запечённый ролл с угрём|2 x 42 000 сум = 84 000 сум", "Мисо-суп|1 x 18 000 сум = 18 000 сум",
                "Итого|102 000 сум", "Оплата|Payme", "Статус|Готов", "Дата|12.11.2024 13:05"), detail(history, 2));
    }

    @Test
    public void failedOrOfflineHistoryShowsTheErrorAndTheCachedOrders() {
        List<String> cached = rows(history(4));
        // With the server stopped the request fails: a toast shows, the progress dialog is
        // dismissed and the stored orders are listed.
        server.stop();
        HistoryActivity failed = openFromProfile(1, HistoryActivity.class);
        toast();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(cached, rows(failed));

        // Offline, the app shows the connection toast and lists the same stored orders.
        offline();
        HistoryActivity history = openFromProfile(1, HistoryActivity.class);
        assertEquals("Проверьте подключение к интернету", toast());
        assertEquals(cached, rows(history));
    }

    @Test
    public void stateAndPaymentTexts() {
        // These two orders are saved only locally; #200, the newest, comes first and #201 from
        // 2020 comes last, around the server's four.
        new Orders("200", "app", "", "", "", "", "", "1", "CBACK", "0", "20000", "2025-02-01 10:00:00", "",
                "12", "Нет", "").save();
        new Orders("201", "app", "", "", "", "", "", "1", "CASH", "0", "1000", "2020-01-01 10:00:00", "",
                null, "", "").save();
        HistoryActivity history = history(6);
        // #200's state shows as Неизвестно and its payment as Кэшбэк; #201, whose state is null,
        // also shows Неизвестно.
        assertEquals("#200|01.02.2025|Неизвестно|20 000 сум", rows(history).get(0));
        assertEquals(Arrays.asList("Итого|20 000 сум", "Оплата|Кэшбэк", "Статус|Неизвестно", "Дата|01.02.2025 10:00"),
                detail(history, 0));
        // Position 2 is #103, which is cancelled, and its detail adds a cancellation reason row;
        // position 1 is #104, paid by terminal.
        assertTrue(detail(history, 2).containsAll(Arrays.asList("Оплата|Click", "Статус|Отменён",
                "Причина отмены|Клиент отменил заказ")));
        assertTrue(detail(history, 1).contains("Оплата|Терминал"));
        assertTrue(detail(history, 5).contains("Статус|Неизвестно"));
    }

    @Test
    public void cashbackShowsTheBarcodeAndTheBalanceAndKeepsThem() {
        CashbackActivity cashback = openFromProfile(2, CashbackActivity.class);
        TextView balance = cashback.findViewById(R.id.balance);
        ImageView barCode = cashback.findViewById(R.id.barCodeView);
        // Balance and barcode arrive from the server, and both are stored in preferences once
        // shown.
        waitFor(() -> balance.getText().toString().equals("Ваш баланс: 12 500 сум") && barCode.getDrawable() != null);
        assertEquals("12500", AndroidUtilities.getPreference("balance", null));
        // The stored barcode is a Base64 PNG of 400 × 120 pixels, identical to the one the screen
        // displays.
        byte[] png = Base64.decode(AndroidUtilities.getPreference("barCode", null), Base64.DEFAULT);
        Bitmap expected = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(400, expected.getWidth());
        assertEquals(120, expected.getHeight());
        assertTrue(expected.sameAs(((BitmapDrawable) barCode.getDrawable()).getBitmap()));

        // Offline, the reopened screen shows the kept balance and barcode at once, without
        // waiting.
        offline();
        cashback = openFromProfile(2, CashbackActivity.class);
        assertEquals("Ваш баланс: 12 500 сум", ((TextView) cashback.findViewById(R.id.balance)).getText().toString());
        Bitmap kept = ((BitmapDrawable) ((ImageView) cashback.findViewById(R.id.barCodeView)).getDrawable()).getBitmap();
        assertTrue(expected.sameAs(kept));
    }
}
