/*
 * Started service that assigns one round: it reads the round id from the "roundId" string extra
 * and hands it to the RoundManager singleton. On Android O and later it enters the foreground with
 * the shared NotificationCreator notification in both onCreate and onStartCommand, and skips that
 * step when no notification is returned.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.RoundManager;

/**
 * Service assigning the round whose id is received in the intent
 */
public class AssignRoundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        FirebaseCrashlytics.getInstance().log("Created Service.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        // A missing or non-numeric extra makes parseLong throw NumberFormatException, which is not
        // caught here.
        Long roundToAssignId = Long.parseLong(intent.getStringExtra("roundId"));
        RoundManager.get().assignRound(roundToAssignId);

        return START_NOT_STICKY;
    }
}
