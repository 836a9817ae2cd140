/*
 * Foreground service that shows an ongoing notification asking the user to log in, and tapping it
 * opens LoginActivity. onCreate creates the notification builder, and every start command reuses
 * that builder to rebuild the notification and calls startForeground with id 1, replacing the
 * previous one. START_STICKY lets the system recreate the service, and with it the notification,
 * after it is killed.
 */
package com.garretor.segurapp.guard.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.util.SDKUtils;

import app.base.BaseService;

/**
 * Status bar service. It lets the user know he must login
 */
public class LoginService extends BaseService {

    private Notification.Builder notificationBuilder;

    public LoginService() {
    }

    @Override
    public void onCreate() {
        // The builder is created before super.onCreate and kept in a field, so that
        // onStartCommand, which Android calls after onCreate, can reuse it.
        notificationBuilder  = SDKUtils.getNotificationBuilder(getApplicationContext(), LoginService.class);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showLoginNotification();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void showLoginNotification() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE only exists from API 23, so older releases pass 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }

        Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification_login_pending)
                .setTicker(getString(R.string.msgDoLogin))
                .setContentTitle(getString(R.string.msgDoLogin))
                .setContentText(getString(R.string.msgClickToLogin))
                .setContentIntent(pendingIntent)
                .build();

        startForeground(1,notification);
    }
}
