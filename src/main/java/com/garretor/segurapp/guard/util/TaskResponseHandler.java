/*
 * Handles a single-task JSON response. On the manager's executor handler it parses the object into
 * a TaskDTO, passes it to handleNewTask and logs the task id and description to Crashlytics. A
 * JSONObject failure shows a short "TASK ERROR" toast.
 */
package com.garretor.segurapp.guard.util;

import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.task.TaskDTO;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class TaskResponseHandler extends JsonHttpResponseHandler {

    final TaskManager manager;

    TaskResponseHandler(TaskManager taskManager) {
        this.manager = taskManager;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final Throwable error, final JSONObject response) {
        manager.executorHandler.post(() -> {
            super.onFailure(statusCode, headers, error, response);
            Toast.makeText(manager.mCtx, "TASK ERROR", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject result) {
        manager.executorHandler.post(() -> {
            TaskDTO taskDto = manager.mGsonParser.fromJson(result.toString(), TaskDTO.class);
            // The task is handed over before the log line, so it is processed even if logging is
            // slow.
            manager.handleNewTask(taskDto);
            // Reads taskDto after handleNewTask, so a null result from Gson, for example for a
            // JSON null, throws here.
            FirebaseCrashlytics.getInstance().log("Task received SUCCESS. ID: " + taskDto.getId() + " DESCRIPTION: " + taskDto.getDescription());
        });
    }

    @Override
    public void onRetry(final int retryNo) {
        super.onRetry(retryNo);
    }
}
