package com.garretor.segurapp.guard.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garretor.segurapp.guard.util.BatteryLoggerUtils;

import app.time.ServiceResult;

/**
 * Periodic work scheduled by AlarmUtils.createUpdateBatteryAlarm: logs the battery state and sends
 * it to the server. A failed upload is retried by WorkManager.
 */
public class BatteryMonitorWorker extends Worker {

    public BatteryMonitorWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        ServiceResult result = BatteryLoggerUtils.logBattery(getApplicationContext());
        return result.isSuccess() ? Result.success() : Result.retry();
    }
}
