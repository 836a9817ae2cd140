package com.garretor.segurapp.guard;

import android.widget.TextView;

import com.garretor.segurapp.guard.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensLoginScreenWithDeviceName() {
        registerDevice();
        LoginActivity login = startApp(LoginActivity.class);
        TextView device = login.findViewById(R.id.deviceNameText);
        waitFor("device name", () -> "Gate phone".contentEquals(device.getText()));
    }
}
