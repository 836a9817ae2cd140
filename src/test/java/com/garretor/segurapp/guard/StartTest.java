package com.garretor.segurapp.guard;

import android.widget.TextView;

import com.garretor.segurapp.guard.activity.LoginActivity;

import org.junit.Test;

import app.data.AppData;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensLoginScreenWithDeviceName() {
        registerDevice();
        LoginActivity login = startApp(LoginActivity.class);
        TextView device = login.findViewById(R.id.deviceNameText);
        waitFor("device name", () -> "Gate phone".contentEquals(device.getText()));
        // the first start looks for Google's services, and keeps what it found
        waitFor("the services check", () -> "false".equals(AppData.getInstance(app).getInstanceValue("IS_PLAY_STORE_SERVICES_INSTALLED")));
    }
}
