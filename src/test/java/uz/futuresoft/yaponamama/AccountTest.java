/*
 * Drives the sign-up and sign-in screens through Robolectric in both of their hosts: the profile
 * tab of MainActivity, and AuthActivity opened from checkout. Each test fills fields, taps buttons
 * and idles the main looper. It then checks the fragment shown, the title, the toasts and the
 * account preferences written on success. The expected values fix the server's data: account 1 is
 * Азиз Каримов with +998901234567, and a new sign-up gets id 2.
 */
package uz.futuresoft.yaponamama;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import uz.futuresoft.yaponamama.Activities.AboutActivity;
import uz.futuresoft.yaponamama.Activities.AuthActivity;
import uz.futuresoft.yaponamama.Activities.CartActivity;
import uz.futuresoft.yaponamama.Activities.CashbackActivity;
import uz.futuresoft.yaponamama.Activities.CheckoutActivity;
import uz.futuresoft.yaponamama.Activities.HistoryActivity;
import uz.futuresoft.yaponamama.Activities.LanguageActivity;
import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.Activities.ProfileActivity;
import uz.futuresoft.yaponamama.Fragments.AuthFragment;
import uz.futuresoft.yaponamama.Fragments.ProfileFragment;
import uz.futuresoft.yaponamama.Fragments.RegisterFragment;
import uz.futuresoft.yaponamama.Models.Cart;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends Harness {

    /**
     * Looks the field up inside the fragment currently shown, so the id resolves in that
     * fragment's view, not elsewhere in the activity.
     */
    private static void fill(AppCompatActivity activity, int id, String text) {
        ((EditText) shown(activity).getView().findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper runs the click handler and any posted work before the next step.
     * Server replies still arrive later, which is why the tests call waitFor.
     */
    private static void tap(AppCompatActivity activity, int id) {
        shown(activity).getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A null default makes any missing preference fail the comparison, rather than match an empty
     * value.
     */
    private static void assertAccount(String id, String name, String birthday, String phone) {
        assertTrue(AndroidUtilities.isAuth());
        for (String[] pair : new String[][]{{"accountId", id}, {"name", name}, {"birthday", birthday}, {"phone", phone}}) {
            assertEquals(pair[1], AndroidUtilities.getPreference(pair[0], null));
        }
    }

    /**
     * While signed out, the profile tab shows RegisterFragment, which the first test relies on.
     */
    private static MainActivity profileTab() {
        MainActivity main = launchMain();
        tab(main, R.id.navigation_profile);
        return main;
    }

    @Test
    public void signUpInTheProfileTab() {
        MainActivity main = profileTab();
        // Titles are Russian because LocaleManager falls back to "ru" when no language has been
        // chosen.
        assertEquals("Регистрация", title(main));
        assertTrue(shown(main) instanceof RegisterFragment);

        fill(main, R.id.name, "Ольга Смирнова");
        fill(main, R.id.birthday, "1995-02-03");
        fill(main, R.id.phone, "+998907654321");
        tap(main, R.id.registerBtn);

        // The register answer arrives asynchronously, so the test waits for the profile to replace
        // the form.
        waitFor(() -> shown(main) instanceof ProfileFragment);
        assertEquals("Профиль", title(main));
        // Id "2" comes from the server's answer; the other three values are the ones typed.
        assertAccount("2", "Ольга Смирнова", "1995-02-03", "+998907654321");
    }

    @Test
    public void signInThroughTheRegisterScreensLink() {
        MainActivity main = profileTab();
        // The link swaps fragments within the same container and keeps the host.
        tap(main, R.id.authLink);
        assertTrue(shown(main) instanceof AuthFragment);

        fill(main, R.id.phone, "+998901234567");
        tap(main, R.id.authBtn);

        waitFor(() -> shown(main) instanceof ProfileFragment);
        assertEquals("Профиль", title(main));
        assertAccount("1", "Азиз Каримов", "1990-05-14", "+998901234567");
    }

    @Test
    public void refusesAnEmptyFieldATakenPhoneAndAnUnknownPhone() {
        MainActivity main = profileTab();
        fill(main, R.id.name, "Ольга Смирнова");
        fill(main, R.id.birthday, "1995-02-03");
        tap(main, R.id.registerBtn);
        // The phone is still empty, so this toast comes from the local check and no request is
        // sent.
        assertEquals("Заполните все поля", toast());

        // This number differs only in spacing from account 1's phone, and the test expects the
        // server to refuse it as taken.
        fill(main, R.id.phone, "+998 90 123 45 67");
        tap(main, R.id.registerBtn);
        waitFor(() -> "An account with this phone number already exists".equals(ShadowToast.getTextOfLatestToast()));
        // The two toasts are the empty-field toast and this server message.
        assertEquals(2, ShadowToast.shownToastCount());

        tap(main, R.id.authLink);
        fill(main, R.id.phone, "+998900000000");
        tap(main, R.id.authBtn);
        waitFor(() -> "No account with this phone number".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the form in place and stores no account.
        assertTrue(shown(main) instanceof AuthFragment);
        assertFalse(AndroidUtilities.isAuth());
    }

    @Test
    public void checkoutWhileSignedOutSignsUpInAuthActivity() {
        MainActivity main = launchMain();
        // A cart row is saved first, so the cart has something to check out.
        new Cart("p-soup-1", 1).save();
        tapMenu(main, R.id.cart);
        CartActivity cart = next(main, CartActivity.class);
        cart.findViewById(R.id.checkOutBtn).performClick();
        AuthActivity auth = next(cart, AuthActivity.class);
        // Checking out while signed out opens AuthActivity, which starts on the registration form.
        assertTrue(shown(auth) instanceof RegisterFragment);

        // Follows the links both ways before signing up, to show that each one swaps the fragment
        // inside AuthActivity.
        tap(auth, R.id.authLink);
        assertTrue(shown(auth) instanceof AuthFragment);
        tap(auth, R.id.registerLink);
        assertTrue(shown(auth) instanceof RegisterFragment);
        fill(auth, R.id.name, "Ольга Смирнова");
        fill(auth, R.id.birthday, "1995-02-03");
        fill(auth, R.id.phone, "+998907654321");
        tap(auth, R.id.registerBtn);

        // In AuthActivity, success finishes the activity rather than showing a profile.
        waitFor(auth::isFinishing);
        assertAccount("2", "Ольга Смирнова", "1995-02-03", "+998907654321");
        // Now that the account is stored, the same checkout button leads straight to
        // CheckoutActivity.
        cart.findViewById(R.id.checkOutBtn).performClick();
        next(cart, CheckoutActivity.class);
    }

    @Test
    public void profileEntriesOpenTheirScreens() {
        signIn();
        MainActivity main = profileTab();
        // Five entries in this order; index i must match screens[i] below.
        assertEquals(Arrays.asList("Личные данные", "История заказов", "Кэшбэк", "Язык", "О приложении"), rows(main));
        Class<?>[] screens = {ProfileActivity.class, HistoryActivity.class, CashbackActivity.class, LanguageActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapEntry(main, i);
            // getNextStartedActivity removes each started intent as it returns it, so each pass
            // checks only the screen its tap opened.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void personalDataShowsTheStoredAccount() {
        signIn();
        MainActivity main = profileTab();
        tapEntry(main, 0);
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertEquals("Личные данные", title(profile));
        // Rows read as label|value. The card number row is expected to show the phone number.
        assertEquals(Arrays.asList("Ф. И. О.|Азиз Каримов", "Дата рождения|14.05.1990", "Телефон|+998901234567",
                "Номер карты|+998901234567"), rows(profile));
    }

    @Test
    public void registersTheDeviceOnlyWhenSignedIn() {
        // The token is read before the first launch, so both later checks compare against the same
        // value.
        String token = FirebaseInstanceId.getInstance().getToken();
        launchMain();
        // The token is stored even while signed out.
        assertEquals(token, AndroidUtilities.getPreference("notificationToken", null));

        signIn();
        Application.getInstance().udId = "device-1"; // Robolectric's device has no ANDROID_ID
        launchMain();
        // Device registration is posted asynchronously, so the test waits until the server has
        // recorded one.
        waitFor(() -> !server.devices().isEmpty());
        // Exactly one device is expected across both launches.
        assertEquals(1, server.devices().size());
        Map<String, String> device = server.devices().get(0);
        assertEquals("1", device.get("accountId"));
        assertEquals("device-1", device.get("udid"));
        assertEquals(token, device.get("token"));
    }
}
