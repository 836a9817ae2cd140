/*
 * Posts a reminder for unread tasks each time it is started, and cancels the task alarms once none
 * are left unread. It first makes itself a foreground service. On Android O and later it uses the
 * shared notification from NotificationCreator when one exists, and otherwise a task-list
 * notification it builds itself.
 */
package com.garretor.segurapp.guard.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.activity.TaskListActivity;
import com.garretor.segurapp.guard.util.AlertUtils;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.SDKUtils;
import com.garretor.segurapp.guard.util.TaskManager;

public class TaskReminderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("TaskReminderService", "Service started");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before O, or when no shared notification exists, the service uses its own notification
        // under id 202024, which is separate from the shared notification id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(NotificationCreator.getNotification(this) != null){
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            } else{
                Notification notification = buildNotification();
                startForeground(202024, notification);
            }
        } else {
            Notification notification = buildNotification();
            startForeground(202024, notification);
        }
        TaskManager taskManager = TaskManager.get(getApplication());
        // With a count above zero, the alert carries the number of unread tasks. At zero there is
        // nothing left to remind about, so the repeating alarms are cancelled.
        Integer count = taskManager.unreadTasks();
        if(count > 0) {
            AlertUtils.getInstance().newTaskReminder(count);
        } else {
            taskManager.cancelAlarms();
        }
        return START_NOT_STICKY;
    }

    /**
     * Builds an ongoing notification that opens the task list. FLAG_ACTIVITY_SINGLE_TOP reuses the
     * list activity if it is already on top.
     */
    private Notification buildNotification() {
        Notification.Builder notificationBuilder = SDKUtils.getNotificationBuilder(this, TaskReminderService.class);
        Intent notificationIntent = TaskListActivity.createIntent(this);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = null;
        // From S on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed.
        // Earlier versions use FLAG_UPDATE_CURRENT, which refreshes the extras of an existing
        // matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(TaskReminderService.this, 0,
                    notificationIntent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            intent = PendingIntent.getActivity(TaskReminderService.this, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return notificationBuilder.setSmallIcon(R.drawable.ic_stat_new_task).setTicker(getString(R.string.msgNewTask))
            .setContentTitle(getString(R.string.msgNewTask)).setContentIntent(intent)
            .setOngoing(true).build();
    }
}
