/*
 * Started service that routes a task message to TaskManager: it reads the task id from the "id"
 * string extra and the assignment state from "state". A state equal to the name of
 * TaskAssignmentState.FINISHED goes to receiveCancel, and anything else, including no state, goes
 * to receive. On Android O and later it enters the foreground with the NotificationCreator
 * notification when one exists, and any exception is recorded to Crashlytics.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.task.TaskAssignmentState;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.TaskManager;

/**
 * Service handling the reception of tasks
 */
public class NewTaskMessageService extends Service {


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
        FirebaseCrashlytics.getInstance().log("Task message service started: " + intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }

        try {
            Long idTask = Long.parseLong(intent.getStringExtra("id"));
            String taskState = intent.getStringExtra("state");

            FirebaseCrashlytics.getInstance().log("Task: " + idTask);
            FirebaseCrashlytics.getInstance().log("State: " + taskState);

            // The comparison uses the enum's name and is case-sensitive: for example, state
            // "FINISHED" cancels, while "finished" or a null state goes to receive.
            boolean isCanceled = taskState != null && TaskAssignmentState.FINISHED.name().equals(taskState);

            if (isCanceled) {
                TaskManager.get(getApplication()).receiveCancel(idTask);
            } else {
                TaskManager.get(getApplication()).receive(idTask);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // With START_NOT_STICKY, a message that failed above is not redelivered by restarting the
        // service.
        return START_NOT_STICKY;
    }

}
