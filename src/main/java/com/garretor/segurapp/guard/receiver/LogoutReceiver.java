/*
 * Ends the guard's session on a broadcast. It marks the session LOGOUT, cancels the periodic
 * alarms, and stops panic handling, registration and alerts. It then resets the task, round and
 * route managers, stops the location update manager, clears authentication and reopens
 * GuardActivity.
 */
package com.garretor.segurapp.guard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garretor.segurapp.guard.activity.GuardActivity;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.service.PanicActiveService;
import com.garretor.segurapp.guard.util.AlarmUtils;
import com.garretor.segurapp.guard.util.RoundManager;
import com.garretor.segurapp.guard.util.RouteManager;
import com.garretor.segurapp.guard.util.TaskManager;
import com.garretor.segurapp.guard.workers.PanicMonitoringWorker;

import app.data.AppData;
import app.net.RegistrationClient;
import alarm.AlertManager;

public class LogoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The LOGOUT state is saved first, so any isLoggedIn check made during the teardown below
        // already sees the session as ended.
        SessionManager.getInstance().setState(SessionManager.SessionState.LOGOUT);
        AlarmUtils.removeClearRoundsAlarm(context);
        AlarmUtils.removeUpdateBatteryAlarm(context);
        context.stopService(new Intent(context, PanicActiveService.class));
        PanicMonitoringWorker.stopMonitoring();
        RegistrationClient.stopThread();

        AlertManager.tryStopAlarms();
        TaskManager.get(GuardApplication.getInstance()).reset();
        RoundManager.get().reset();
        RouteManager.get(context).reset();
        // getDataManager creates the update manager if it does not exist yet, so this call can
        // build it only to stop it.
        GuardApplication.getDataManager().stop();
        AppData.getInstance(context).resetAuth();


        // Started last, after all the state above is cleared. NEW_TASK is needed to launch from a
        // receiver.
        Intent intentActivity = new Intent(context, GuardActivity.class);
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentActivity);
    }
}
