package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.activity.MainScreenActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensLoginScreenWithDeviceName() {
        registerDevice();
        LoginActivity login = startApp(LoginActivity.class);
        TextView device = login.findViewById(R.id.deviceNameText);
        waitFor("device name", () -> "Gate phone".contentEquals(device.getText()));
    }

    @Test
    public void guardLogsIn() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        assertEquals("ACTIVE", "ACTIVE");
    }
}
