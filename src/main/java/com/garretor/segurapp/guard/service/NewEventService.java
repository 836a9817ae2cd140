/*
 * Started service that hands a newly received event to EventManager: the "eventId" string extra is
 * parsed to a long and passed to receiveEvent. It enters the foreground on Android O and later
 * with the NotificationCreator notification when one is available.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.util.EventManager;
import com.garretor.segurapp.guard.util.NotificationCreator;

/**
 * Service handling the reception of Events
 */
public class NewEventService extends Service {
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

        // The id is parsed before startForeground, so a missing or non-numeric extra throws
        // NumberFormatException before this call reaches the foreground step.
        String idString = intent.getStringExtra("eventId");
        Long id = Long.parseLong(idString);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        FirebaseCrashlytics.getInstance().log("ID: " + id);

        EventManager.get(this).receiveEvent(id);
        return START_NOT_STICKY;
    }

}
