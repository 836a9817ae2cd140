package com.garretor.segurapp.guard.workers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garretor.commons.dto.panic.PanicListResultDto;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.service.PanicActiveService;

import app.time.ServiceResult;
import api.PanicApi;

import java.util.concurrent.TimeUnit;

/**
 * Watches for panics in the background while a guard is logged in. When the server reports open
 * panics it starts PanicActiveService, which then polls in the foreground, as a new_panic push
 * does. schedule keeps a periodic check, start checks at once and schedules, and stopMonitoring
 * cancels both.
 */
public class PanicMonitoringWorker extends Worker {

    private static final String WORK_NAME = "PANIC_MONITOR";

    public PanicMonitoringWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * With KEEP, an already scheduled check keeps running on its old schedule. WorkManager runs
     * periodic work at most every 15 minutes.
     */
    public static void schedule(Context context) {
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(PanicMonitoringWorker.class,
                        PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                        .addTag(WORK_NAME)
                        .build();
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public static void start(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PanicMonitoringWorker.class)
                .addTag(WORK_NAME)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK_NAME + "_NOW", ExistingWorkPolicy.REPLACE, request);
        schedule(context);
    }

    public static void stopMonitoring() {
        WorkManager.getInstance(GuardApplication.getInstance()).cancelAllWorkByTag(WORK_NAME);
    }

    /**
     * Only the LOGIN state is watched: in PANIC the service already polls, and after a logout
     * there is nothing to watch.
     */
    @NonNull
    @Override
    public Result doWork() {
        if (!SessionManager.SessionState.LOGIN.equals(SessionManager.getInstance().getState())) {
            return Result.success();
        }
        ServiceResult result = new PanicApi().fetchPanics();
        if (!result.isSuccess()) {
            return Result.retry();
        }
        PanicListResultDto panics = (PanicListResultDto) result.getData();
        if (panics != null && panics.getPanicList() != null && !panics.getPanicList().isEmpty()) {
            Context context = getApplicationContext();
            ContextCompat.startForegroundService(context, new Intent(context, PanicActiveService.class));
        }
        return Result.success();
    }
}
