/*
 * Runs dashboard client requests away from the calling thread on one shared background executor,
 * so requests execute one at a time in submission order.
 */
package com.garretor.segurapp.guard.util;

import android.os.Handler;
import android.os.Looper;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.JsonResponseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DashboardClientWrapper {
    static final ExecutorService executor = Executors.newSingleThreadExecutor();
    static final Handler handler = new Handler(Looper.getMainLooper());

    public static void execute(DashboardClient client,
                               DashboardRequest request,
                               JsonResponseHandler responseHandler) {
        // execute returns at once; the request runs later on the executor thread.
        executor.execute(() -> {
            client.execute(request, responseHandler);
        });
    }
}
