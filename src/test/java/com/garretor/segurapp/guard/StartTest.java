package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garretor.segurapp.guard.activity.GuardActivity;
import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.activity.PermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.DashboardServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private DashboardServer server;

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = DashboardServer.start(0);
        System.setProperty("segurapp.server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PermissionsActivity> permissions = Robolectric.buildActivity(PermissionsActivity.class).setup();
        String[] requested = shadowOf(permissions.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        int[] granted = new int[requested.length];
        permissions.get().onRequestPermissionsResult(1, requested, granted);
        Intent guard = shadowOf(app).getNextStartedActivity();
        assertEquals(GuardActivity.class.getName(), guard.getComponent().getClassName());
        Activity guardActivity = Robolectric.buildActivity(GuardActivity.class, guard).setup().get();
        Intent login = shadowOf(guardActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView device = loginActivity.findViewById(R.id.deviceNameText);
        System.out.println("DEVICE: " + device.getText());
    }
}
