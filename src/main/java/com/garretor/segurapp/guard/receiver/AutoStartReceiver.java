/*
 * Sends the device to the guard screen or to the permissions screen when a broadcast arrives,
 * depending on one runtime permission.
 */
package com.garretor.segurapp.guard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.garretor.segurapp.guard.activity.GuardActivity;
import com.garretor.segurapp.guard.activity.PermissionsActivity;

/**
 * Opens the guard screen when the phone state permission is granted,
 * otherwise the permissions screen.
 */
public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentActivity;
        // Only READ_PHONE_STATE is checked. The same check gates message handling in
        // MessageReceiver and network handling in NetworkStateReceiver.
        int permissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            intentActivity = new Intent(context, GuardActivity.class);
        } else {
            intentActivity = new Intent(context, PermissionsActivity.class);
        }

        // A receiver context has no activity task, so NEW_TASK is required for startActivity here.
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentActivity);
    }
}
