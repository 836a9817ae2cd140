/*
 * Base for services that stop themselves on the app's logout broadcast: onCreate registers a
 * receiver for the package-specific logout action, onDestroy unregisters it, and each received
 * broadcast calls stopSelf.
 */
package app.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.data.AppData;

public abstract class BaseService extends Service {

    private ServiceLogoutReceiver logoutReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter logoutFilter = new IntentFilter(AppData.getLogoutAction(this));
        logoutReceiver = new ServiceLogoutReceiver();
        registerReceiver(logoutReceiver, logoutFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    private class ServiceLogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseService", "Logout Received.");
            // Once stopped and unbound, the service is destroyed and onDestroy removes this
            // receiver.
            stopSelf();
        }
    }
}
