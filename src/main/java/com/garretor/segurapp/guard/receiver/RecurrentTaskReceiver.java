/*
 * Creates the per-task alarm PendingIntents and passes each fired task id to the TaskManager.
 */
package com.garretor.segurapp.guard.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.task.TaskDTO;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.util.TaskManager;

public class RecurrentTaskReceiver extends BroadcastReceiver {



    public static PendingIntent createPendingIntent(Context context, TaskDTO task) {
        Intent alarmIntent = new Intent(context, RecurrentTaskReceiver.class);
        // Only the task id travels in the intent, and onReceive reads it back with getLong.
        alarmIntent.putExtra("task", task.getId());
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        }
        // The request code is the hash of the task id, so each task gets its own PendingIntent and
        // scheduling the same task again reuses it. Below Android 12 the flag is
        // FLAG_UPDATE_CURRENT, which refreshes the extras. From Android 12 the flag is
        // FLAG_MUTABLE.
        return  PendingIntent.getBroadcast(context, task.getId().hashCode(), alarmIntent, flag);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            TaskManager taskManager = TaskManager.get(GuardApplication.getInstance());
            // getLong returns 0 if the extra is absent. If the extras are missing entirely, the
            // call throws, and like any failure here it is recorded to Crashlytics instead of
            // crashing the receiver.
            Long taskId = intent.getExtras().getLong("task");
            FirebaseCrashlytics.getInstance().log("Receive scheduled task: " + taskId);
            taskManager.receiveScheduledTask(taskId);

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
