/*
 * Started service that passes a received task comment to TaskManager: it parses the "taskId" and
 * "commentId" string extras into longs and calls receiveComment with them. On Android O and later
 * it first enters the foreground with the NotificationCreator notification when one exists. Any
 * exception from parsing or from TaskManager is recorded to Crashlytics instead of propagated, and
 * the service is not sticky.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.TaskManager;

/**
 * Service handling the reception of task comments
 */
public class NewCommentService extends Service {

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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        // A missing extra or a non-numeric id throws NumberFormatException here; the catch records
        // it, and the comment is dropped without a retry.
        try{
            Long idTask = Long.parseLong(intent.getStringExtra("taskId"));
            Long idComment = Long.parseLong(intent.getStringExtra("commentId"));

            FirebaseCrashlytics.getInstance().log("Task: " + idTask);
            FirebaseCrashlytics.getInstance().log("Comment: " + idComment);

            TaskManager.get(getApplication()).receiveComment(idTask, idComment);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return START_NOT_STICKY;
    }
}
