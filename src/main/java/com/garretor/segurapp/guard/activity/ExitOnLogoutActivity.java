/*
 * Adds a second logout receiver on top of the one from BaseLogoutActivity. It is registered after
 * the base receiver in onCreate and unregistered before it in onDestroy. It finishes the activity
 * directly, without going through onLogout, so overriding onLogout does not stop this activity
 * from closing on logout.
 */
package com.garretor.segurapp.guard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import app.data.AppData;

public class ExitOnLogoutActivity extends BaseLogoutActivity {

    private ExitReceiver exitReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(AppData.getLogoutAction(this));
        exitReceiver = new ExitReceiver();
        registerReceiver(exitReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseActivity", "Logout Received.");
            ExitOnLogoutActivity.this.finish();
        }
    }
}
