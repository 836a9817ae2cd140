/*
 * Drives the home screen after a guard logs in, checking that its buttons and options menu open
 * the right screens, that the action bar's subtitle and colour follow connectivity broadcasts,
 * that back keeps the guard on home, and what the NFC and torch buttons do on a phone without that
 * hardware. Each test starts from logIn and reads results off Robolectric shadows and the shown
 * dialog. barColour renders the action bar into a bitmap, so colour is checked as drawn pixels.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.garretor.segurapp.guard.activity.EventCreateActivity;
import com.garretor.segurapp.guard.activity.EventListActivity;
import com.garretor.segurapp.guard.activity.LoginAttemptsActivity;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.PatrolStatusActivity;
import com.garretor.segurapp.guard.activity.ScanQRActivity;
import com.garretor.segurapp.guard.activity.TagCheckinActivity;
import com.garretor.segurapp.guard.activity.TaskListActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The home screen, its buttons, menu, torch and connectivity bar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestCase {

    @Test
    public void eachButtonAndMenuItemOpensItsScreen() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        assertEquals(app.getString(R.string.msgWelcome, "Ana Perez"), home.getTitle().toString());

        // Both the NFC hardware flag and the package feature are switched on, so the NFC button
        // here leads to the tag check-in screen instead of the unsupported dialog that the torch
        // test expects.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i, so reordering one needs the same reorder in the other.
        int[] buttons = {R.id.btn_buttons_rounds, R.id.btn_buttons_new_event, R.id.btn_buttons_tasks,
                R.id.btn_buttons_scan_qr, R.id.btn_buttons_scan_nfc, R.id.btn_buttons_events};
        Class<?>[] screens = {PatrolStatusActivity.class, EventCreateActivity.class, TaskListActivity.class,
                ScanQRActivity.class, TagCheckinActivity.class, EventListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // asSubclass narrows Class<?> to a Class of Activity and throws ClassCastException at
            // run time if an entry is not an Activity.
            next(home, screens[i].asSubclass(Activity.class));
        }

        // The about item is left out of these parallel arrays because it shows a dialog rather
        // than opening a screen.
        int[] items = {R.id.menu_rounds, R.id.menu_new_event, R.id.menu_tasks, R.id.menu_events, R.id.menu_login_attemps};
        Class<?>[] itemScreens = {PatrolStatusActivity.class, EventCreateActivity.class, TaskListActivity.class,
                EventListActivity.class, LoginAttemptsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            next(home, itemScreens[i].asSubclass(Activity.class));
        }
        shadowOf(home).clickMenuItem(R.id.menu_about);
        // Formatting msgAbout with an empty argument and trimming leaves its fixed leading text,
        // so the check holds whatever is filled into the placeholder.
        assertTrue(dialogMessage().startsWith(app.getString(R.string.msgAbout, "").trim()));
    }

    @Test
    public void barShowsConnectivityAndBackStaysHome() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);

        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY set to true reports that the network
        // is lost.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The broadcast is not assumed to be handled at once, so the test waits for the subtitle
        // to appear before comparing it.
        waitFor("the lost connection", () -> home.getSupportActionBar().getSubtitle() != null);
        assertEquals(app.getString(R.string.lblNotConnected), home.getSupportActionBar().getSubtitle().toString());
        assertEquals(app.getColor(R.color.g_red), barColour(home));

        // Builds a connected Wi-Fi NetworkInfo: detailed state CONNECTED, type Wi-Fi, subtype 0,
        // available, state CONNECTED.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Once connectivity is back, the subtitle is cleared to null and the bar returns to blue.
        waitFor("the connection back", () -> home.getSupportActionBar().getSubtitle() == null);
        assertEquals(app.getColor(R.color.g_blue), barColour(home));

        // A full back press, key down then key up, is sent, and the activity must not start
        // finishing.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
    }

    @Test
    public void torchAndNfcButtonsSayWhatThePhoneLacks() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        home.findViewById(R.id.btn_buttons_scan_nfc).performClick();
        assertEquals(app.getString(R.string.msgNfcNotSupported), dialogMessage());
        // Every queued started intent is drained, and each must have no explicit component.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // the launcher's permission request, no scan screen
        }

        ToggleButton torch = home.findViewById(R.id.btn_buttons_light);

        // With no camera flash, the click shows msg_no_light and the toggle is left unchecked.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        torch.performClick();
        assertEquals(app.getString(R.string.msg_no_light), dialogMessage());
        assertFalse(torch.isChecked());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The flash mode is read back through Camera.open(), so the check passes only if the torch
        // mode the app set can be seen there.
        torch.performClick();
        assertTrue(torch.isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
    }

    /** The colour the guard sees in the middle of the action bar. */
    private int barColour(MainScreenActivity home) {
        // The container id comes from appcompat, because the action bar is AppCompat's own view.
        View bar = home.findViewById(androidx.appcompat.R.id.action_bar_container);
        // createBitmap throws IllegalArgumentException for a zero width or height, so the bar must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Samples the horizontal middle, two pixels above the bottom edge; for a 1080 by 168 bar
        // that is pixel (540, 166).
        return bitmap.getPixel(bar.getWidth() / 2, bar.getHeight() - 2);
    }
}
