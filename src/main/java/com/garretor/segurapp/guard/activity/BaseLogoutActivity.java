/*
 * Closes the activity when a logout broadcast arrives. onCreate registers a receiver for the
 * action returned by AppData.getLogoutAction, and onDestroy unregisters that same receiver, so it
 * lives exactly as long as the activity. On each broadcast the receiver calls onLogout, which
 * subclasses can override.
 */
package com.garretor.segurapp.guard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppData;

/**
 * Actividad base que escucha el intent de logout y se cierra al recibirlo.
 */
public class BaseLogoutActivity extends AppCompatActivity {

    private LogoutBroadcastReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(AppData.getLogoutAction(this));
        logoutReceiver = new LogoutBroadcastReceiver();
        registerReceiver(logoutReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * Runs on every logout broadcast and by default finishes the activity. An override that does
     * not call finish keeps the activity open.
     */
    protected void onLogout(){
        finish();
    }

    private class LogoutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseActivity", "Logout Received.");
            onLogout();
        }
    }
}
