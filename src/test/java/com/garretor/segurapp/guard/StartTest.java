/*
 * Robolectric tests of the first screens: the login screen shows the registered device's name and
 * records whether Google's services were found. The permissions screen asks for background
 * location in a request of its own after the other permissions are granted, and finishes once that
 * is granted.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TextView;

import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.activity.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import app.data.AppData;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensLoginScreenWithDeviceName() {
        registerDevice();
        LoginActivity login = startApp(LoginActivity.class);
        TextView device = login.findViewById(R.id.deviceNameText);
        // registerDevice gave the device the description Gate phone.
        waitFor("device name", () -> "Gate phone".contentEquals(device.getText()));
        // the first start looks for Google's services, and keeps what it found
        waitFor("the services check", () -> "false".equals(AppData.getInstance(app).getInstanceValue("IS_PLAY_STORE_SERVICES_INSTALLED")));
    }

    @Test
    public void backgroundLocationIsAskedAloneAfterTheOthersAreGranted() {
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // The first request holds fine location but not background location, and the screen stays
        // open after it is granted.
        List<String> first = Arrays.asList(grantRequested(permissions));
        assertTrue(first.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(first.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertFalse(permissions.isFinishing());
        // The second request holds background location alone; granting it finishes the screen.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, grantRequested(permissions));
        assertTrue(permissions.isFinishing());
    }
}
