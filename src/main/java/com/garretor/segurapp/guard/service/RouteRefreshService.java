/*
 * Refreshes routes through RouteManager on every start command. On Android O and later the service
 * runs in the foreground with the shared notification whenever NotificationCreator supplies one,
 * and this is repeated in onStartCommand.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.RouteManager;

public class RouteRefreshService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        FirebaseCrashlytics.getInstance().log("Created Service.");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The refresh is requested before the foreground call. RouteManager decides whether the
        // work is synchronous.
        RouteManager.get(this).refresh();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
        // START_NOT_STICKY means a killed service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }
}
