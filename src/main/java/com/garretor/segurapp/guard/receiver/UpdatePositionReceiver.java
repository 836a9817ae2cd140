/*
 * Starts the foreground location service when its broadcast arrives, but only for an authenticated
 * user; otherwise it only logs the attempt.
 */
package com.garretor.segurapp.guard.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.data.AppData;

import com.garretor.segurapp.guard.service.LocationService;

public class UpdatePositionReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = UpdatePositionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // GuardMapFragment.onResume sends this broadcast each time the map screen resumes.
        if(AppData.getInstance(context).isAuthenticated()) {
            ContextCompat.startForegroundService(context, new Intent(context, LocationService.class));
        } else {
            Log.i(TAG, "Unauthenticated user tried to update the location.");
        }
    }

}
