/*
 * Started service that asks RoundManager to rebuild the rounds' time frames through addAllFromTo,
 * but only while SessionManager reports a logged-in session. On Android O and later it enters the
 * foreground with the NotificationCreator notification, when one exists, before doing any work.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.RoundManager;

/**
 * Service renewing the time frame of the rounds
 */
public class ClearRoundsService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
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

        FirebaseCrashlytics.getInstance().log("Renewing round time frame");

        // Without a session nothing is renewed, and START_NOT_STICKY means the system will not
        // recreate the service to try again after it is killed.
        if (!SessionManager.getInstance().isLoggedIn()) {
            return START_NOT_STICKY;
        }

        RoundManager.get().addAllFromTo();

        return START_NOT_STICKY;
    }

}
