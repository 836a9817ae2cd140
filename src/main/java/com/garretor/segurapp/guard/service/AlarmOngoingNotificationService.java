/*
 * Runs as a foreground service whose ongoing notification reports that a checkpoint timeout was
 * exceeded, and tapping it opens MainScreenActivity. Both onCreate and onStartCommand build a
 * fresh notification and call startForeground with the same id, so each start command replaces the
 * shown notification rather than adding another. The service offers no binding, so it lives only
 * through start requests.
 */
package com.garretor.segurapp.guard.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.util.SDKUtils;

import app.base.BaseService;

public class AlarmOngoingNotificationService extends BaseService {


    public AlarmOngoingNotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = buildNotification();
        // The id 202023 must match the one in onStartCommand so that later calls update this
        // notification instead of posting a second one.
        startForeground(202023, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification();
        startForeground(202023, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification() {
        Notification.Builder builder  = SDKUtils.getNotificationBuilder(getApplicationContext(),AlarmOngoingNotificationService.class );

        Intent intent = new Intent(this, MainScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE only exists from API 23 (M), so older releases pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }


        Notification notification = builder.setSmallIcon(R.drawable.ic_notification_panic_end)
                .setTicker(getString(R.string.msgAlert))
                .setContentTitle(getString(R.string.msgCheckpoint))
                .setContentText(getString(R.string.msgCheckpointTimeoutExceeded))
                .setContentIntent(pendingIntent)
                .build();

        return notification;
    }
}
