/*
 * Reacts to connectivity broadcasts while READ_PHONE_STATE is granted. On a connected state it
 * requests an NTP clock sync if no offset is known yet. It also records in AppData whether any
 * network is currently connected.
 */
package com.garretor.segurapp.guard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.data.AppData;
import app.time.NtpClock;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int permissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // The broadcast's network info is used only to trigger the sync, and a clock that
            // already has an offset is not synced again here.
            if (intent.getExtras() != null) {
                NetworkInfo info = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (info.getState() == NetworkInfo.State.CONNECTED && !(NtpClock.getInstance(context).hasOffset())) {
                        NtpClock.getInstance(context).requestSync();
                    }
                }
            }

            // The active flag comes from the current active network and not from the broadcast
            // extras, so it is updated even when the extras are missing.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            AppData.getInstance(context).setActive(activeNetwork != null && activeNetwork.isConnected());
        }
    }
}
