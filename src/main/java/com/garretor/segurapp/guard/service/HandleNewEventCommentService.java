/*
 * Started service that forwards a newly received event comment. It parses the "eventId" and
 * "commentId" string extras to longs and passes them, with this service as context, to
 * EventManager.receiveComment. On Android O and later it first enters the foreground with the
 * NotificationCreator notification when one is available, and it logs each step to Crashlytics for
 * later tracing.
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
 * Service handling new comments received for an event
 */
public class HandleNewEventCommentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
        FirebaseCrashlytics.getInstance().log("Created Service.");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        FirebaseCrashlytics.getInstance().log("Service Started: " + intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        String eventIdString = intent.getStringExtra("eventId");
        String commentIdString = intent.getStringExtra("commentId");

        // Both extras must be decimal numbers; a missing or malformed one makes parseLong throw
        // NumberFormatException before EventManager is reached.
        Long eventId = Long.parseLong(eventIdString);
        Long commentId = Long.parseLong(commentIdString);

        FirebaseCrashlytics.getInstance().log("Event: " + eventId + " Comment: " + commentId);

        EventManager.get(this).receiveComment(eventId, commentId, this);
        // With START_NOT_STICKY the system does not recreate the service to redeliver this intent.
        return START_NOT_STICKY;
    }
}
