/*
 * Runs a repeating one-minute wake-up alarm whose broadcast starts TaskReminderService as a
 * foreground service.
 */
package com.garretor.segurapp.guard.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.garretor.segurapp.guard.service.TaskReminderService;

public class ReminderReceiver extends BroadcastReceiver {

    public static PendingIntent createPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, ReminderReceiver.class);
        // Request code 0 and an unchanged intent make every call return the same PendingIntent, so
        // scheduling again replaces the existing alarm instead of adding another. From Android 6
        // the PendingIntent is marked immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return  PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            return  PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
    }

    public static AlarmManager scheduleReminders(Context context ){

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long trigger  = 60 * 1000; //1m

        // RTC_WAKEUP wakes the device. The first alarm fires one minute after the current time,
        // and then every 60000 ms.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + trigger,
                trigger,
                createPendingIntent(context));

        return alarmManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent alertIntent = new Intent(context, TaskReminderService.class);
        ContextCompat.startForegroundService(context, alertIntent);
    }
}
