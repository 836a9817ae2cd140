/*
 * Robolectric tests drive the session screens against the test dashboard that AppTestCase gives:
 * registering an unknown device by code, a guard or an admin logging in, the messages for refused
 * logins, logging out by the exit button or by a failed token refresh, and the login attempts
 * list. Each test starts at LoginActivity and follows the screens opened in turn. It checks what
 * they show and what the dashboard recorded. waitFor polls wherever a result comes later than the
 * click that caused it.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretor.segurapp.guard.activity.DeviceRegistrationActivity;
import com.garretor.segurapp.guard.activity.GuardActivity;
import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.activity.LoginAttemptsActivity;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.MenuAdminActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import app.data.AppData;
import app.enums.ConfigParam;

/** Registering the device, logging in, logging out, the login attempts. */
public class SessionTest extends AppTestCase {

    @Test
    public void unknownDeviceIsRegisteredWithTheDashboardCode() {
        // With no device bound, the login screen hands over to the registration screen;
        // DEVICE_CODE is the code that device() below finds on the dashboard.
        DeviceRegistrationActivity registration = next(startApp(LoginActivity.class), DeviceRegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.textCode)).setText(DEVICE_CODE);
        ((EditText) registration.findViewById(R.id.textDeviceDescription)).setText("Front desk phone");
        // Click handlers are called directly, with null in place of the clicked view.
        registration.clickRegistration(null);

        TextView deviceName = next(registration, LoginActivity.class).findViewById(R.id.deviceNameText);
        waitFor("the registered name", () -> "Front desk phone".contentEquals(deviceName.getText()));
        // The uuid the app keeps and the one the dashboard bound to DEVICE_CODE must match.
        assertEquals(AppData.getInstance(app).getDeviceUuid(), device(DEVICE_CODE).get("uuid").getAsString());
    }

    @Test
    public void registrationSaysWhatIsWrong() {
        DeviceRegistrationActivity registration = next(startApp(LoginActivity.class), DeviceRegistrationActivity.class);
        EditText code = registration.findViewById(R.id.textCode);
        ((EditText) registration.findViewById(R.id.textDeviceDescription)).setText("Front desk phone");
        // With the code left empty the refusal needs no wait, and it names the code field.
        registration.clickRegistration(null);
        assertEquals(app.getString(R.string.msgFieldRequired, app.getString(R.string.lblCode)), dialogMessage());

        // A code the dashboard does not know gives DEVICE_MISSING and leaves the real device
        // unbound, its uuid JSON null.
        code.setText("111111");
        registration.clickRegistration(null);
        waitFor("the wrong-code message", () -> app.getString(R.string.DEVICE_MISSING).equals(dialogMessage()));
        assertTrue(device(DEVICE_CODE).get("uuid").isJsonNull());
    }

    @Test
    public void guardPicksHerNameAndLogsInToHome() {
        registerDevice();
        LoginActivity login = startApp(LoginActivity.class);
        Spinner guards = login.findViewById(R.id.guardList);
        // Three guards are expected in the list loaded for this device.
        waitFor("the guard list", () -> guards.getAdapter() != null && guards.getAdapter().getCount() == 3);
        guards.setSelection(0);
        // Choosing an entry copies that guard's e-mail into the login field; position 0 is GUARD.
        waitFor("the picked e-mail", () -> GUARD.contentEquals(((EditText) login.findViewById(R.id.textLoginEmail)).getText()));
        ((EditText) login.findViewById(R.id.textLoginPassword)).setText(GUARD_PASSWORD);
        login.loginClick(null);

        // A guard's login passes through GuardActivity on its way to the home screen.
        MainScreenActivity home = next(next(login, GuardActivity.class), MainScreenActivity.class);
        assertEquals(app.getString(R.string.msgWelcome, "Ana Perez"), home.getTitle().toString());
        assertEquals("localhost", AppData.getInstance(app).getString(ConfigParam.G_NTP_SERVER));
        assertEquals("LOGIN_AUTH", lastLogin().get("result").getAsString());
        // The password must not be among any of the values in the app's shared preferences file.
        assertFalse(app.getSharedPreferences("segurapp_shared_file", 0).getAll().containsValue(GUARD_PASSWORD));
    }

    @Test
    public void adminLogsInToTheAdminMenu() {
        logIn(ADMIN, ADMIN_PASSWORD, MenuAdminActivity.class);
        assertEquals("true", AppData.getInstance(app).getInstanceValue("GUARD_IS_ADMIN"));
    }

    @Test
    public void loginSaysWhyItIsRefused() {
        AppData.initialize("segurapp-guard", app);
        // AppData is initialized first so its uuid can be bound to a device code directly on the
        // dashboard, without the registration screen.
        dashboard().bindDevice("735102", AppData.getInstance(app).getDeviceUuid());
        LoginActivity login = startApp(LoginActivity.class);

        typeLogin(login, GUARD, "");
        // An empty password gives the required-field message ending in a newline.
        assertEquals(app.getString(R.string.msgFieldRequired, app.getString(R.string.lblPassword)) + "\n", dialogMessage());

        typeLogin(login, GUARD, "ana-2023");
        waitFor("the wrong-password message", () -> app.getString(R.string.LOGIN_ERROR).equals(dialogMessage()));
        // A second of main-looper time passes; every intent started meanwhile is drained, and none
        // may name a component, so the wrong-password message is still the one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull("a screen of the app opened over the message", started.getComponent());
        }
        assertEquals(app.getString(R.string.LOGIN_ERROR), dialogMessage());

        typeLogin(login, "bruno.guard@example.com", "bruno-2024");
        waitFor("the device message", () -> app.getString(R.string.LOGIN_DEVICE).equals(dialogMessage()));

        // With the subscription off, even the right credentials give the subscription message.
        dashboard().setSubscriptionActive(false);
        typeLogin(login, GUARD, GUARD_PASSWORD);
        waitFor("the subscription message", () -> app.getString(R.string.msgSubscriptionInactive).equals(dialogMessage()));
    }

    @Test
    public void exitButtonLogsTheGuardOut() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        home.findViewById(R.id.btn_buttons_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The next screens are not started from home, so no starting activity is passed.
        next(next(null, GuardActivity.class), LoginActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(lastLogin().has("logout"));
        assertFalse(AppData.getInstance(app).isAuthenticated());
    }

    @Test
    public void failedTokenRefreshEndsTheSession() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // With the tokens revoked, opening the login attempts list is the request whose refresh
        // fails.
        dashboard().revokeTokens();
        shadowOf(home).clickMenuItem(R.id.menu_login_attemps);
        next(home, LoginAttemptsActivity.class);

        LoginActivity login = next(next(null, GuardActivity.class), LoginActivity.class);
        assertEquals(app.getString(R.string.msgSessionInvalidated), dialogMessage());
        assertFalse(AppData.getInstance(app).isAuthenticated());
    }

    @Test
    public void homeMenuListsLoginAttempts() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_login_attemps);
        ListView list = next(home, LoginAttemptsActivity.class).findViewById(R.id.loginAttemptsList);

        waitFor("the attempts", () -> list.getAdapter().getCount() == 1);
        TextView result = list.getAdapter().getView(0, null, list).findViewById(R.id.lblLoginResult);
        assertEquals(app.getString(R.string.lblLoginSuccessful), result.getText().toString());
    }

    private JsonObject device(String code) {
        return dashboard().devices().stream().filter(d -> code.equals(d.get("code").getAsString())).findFirst().get();
    }

    /**
     * The last entry in the dashboard's list counts as the most recent login; an empty list throws
     * IndexOutOfBoundsException.
     */
    private JsonObject lastLogin() {
        List<JsonObject> logins = dashboard().logins();
        return logins.get(logins.size() - 1);
    }
}
