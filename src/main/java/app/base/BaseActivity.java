/*
 * Base for activities that close themselves when the app's logout broadcast arrives. onCreate
 * registers a receiver for the package-specific logout action and onDestroy unregisters it; on
 * receipt, subclasses get the onLogout hook before the activity finishes.
 */
package app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import app.data.AppData;

public abstract class BaseActivity extends Activity {

    private ActivityLogoutReceiver logoutReceiver;

    private boolean skipLogout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action is built from the package name, e.g. package app.demo gives
        // app.demo.LOGOUT_RECEIVER, the same action BaseService listens for.
        IntentFilter logoutFilter = new IntentFilter(AppData.getLogoutAction(this));
        logoutReceiver = new ActivityLogoutReceiver();
        registerReceiver(logoutReceiver, logoutFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * Hook for subclasses, run just before finish on logout; the base version does nothing.
     */
    protected void onLogout() {
    }

    private class ActivityLogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!skipLogout) {
                Log.d("BaseActivity", "Logout Received.");
                onLogout();
                finish();
            }
        }
    }
}
