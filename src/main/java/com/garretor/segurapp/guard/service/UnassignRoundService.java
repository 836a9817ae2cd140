/*
 * Unassigns one round, whose id comes from the start intent, through RoundManager. On Android O
 * and later it first runs in the foreground with the shared notification when one exists.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.RoundManager;

public class UnassignRoundService extends Service{
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
        FirebaseCrashlytics.getInstance().log("Created Service.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        // The roundId extra must be a decimal string. Long.parseLong throws NumberFormatException
        // if the extra is absent or not numeric.
        Long roundId = Long.parseLong(intent.getStringExtra("roundId"));
        RoundManager.get().deassignRound(roundId);

        // START_NOT_STICKY keeps the system from restarting the service with a null intent, which
        // the parse above could not handle.
        return START_NOT_STICKY;
    }

}
