/*
 * Reloads the app configuration each time the service is started. The load runs on a background
 * AsyncTask through ConfigurationUtils, using AppData, and its boolean result is written to the
 * Crashlytics log. On Android O and later the service first goes to the foreground with the shared
 * notification when one exists.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.util.NotificationCreator;

import app.data.AppData;
import app.time.ConfigurationUtils;

public class UpdateConfigurationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            } 
        }
        FirebaseCrashlytics.getInstance().log("Updating Configurations");
        // The result is only logged. A failed load is not retried here. The load is network, so it
        // runs off the main thread, as in ConfigurationUpdateReceiver.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The AppData instance and the service context are passed in. The returned Boolean
                // reports whether the load succeeded.
                return ConfigurationUtils.loadConfigurations(AppData.getInstance(UpdateConfigurationService.this), UpdateConfigurationService.this);
            }

            @Override
            protected void onPostExecute(Boolean conf) {
                FirebaseCrashlytics.getInstance().log("Updating Configurations Result: "+conf);
            }
        }.execute();
        // onStartCommand returns before the load finishes. It is not restarted after being killed.
        return START_NOT_STICKY;
    }
}
