/*
 * Handles the task-list response on the task manager's executor handler. Each task in the returned
 * array that is in neither the active nor the pending list is passed to handleNewTask. Three
 * failure variants and retry notices are posted to the same handler; only the JSONObject failure
 * also shows a short "TASK ERROR" toast.
 */
package com.garretor.segurapp.guard.util;

import android.widget.Toast;

import com.lansavik.dashboard.dto.task.TaskDTO;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskListResponseHandler extends JsonHttpResponseHandler {

    final TaskManager manager;

    TaskListResponseHandler(TaskManager taskManager) {
        this.manager = taskManager;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String response, final Throwable error) {
        manager.executorHandler.post(() -> super.onFailure(statusCode, headers, response, error));
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final Throwable error, final JSONArray response) {
        manager.executorHandler.post(() -> super.onFailure(statusCode, headers, error, response));
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
        manager.executorHandler.post(() -> {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Only this failure variant shows a toast; the string and JSONArray failures are just
            // relayed to the base class.
            Toast.makeText(manager.mCtx, "TASK ERROR", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONArray result) {
        manager.executorHandler.post(() -> {
            // The ArrayList TypeToken makes Gson return TaskDTO elements.
            Type tasks = new TaskListTypeToken().getType();
            List<TaskDTO> tasksList = manager.mGsonParser.fromJson(result.toString(), tasks);
            for (TaskDTO task : tasksList) {
                // Membership uses contains, so TaskDTO equality decides whether a task is new.
                // Tasks already active or pending are skipped, which keeps repeated polls from
                // handling the same task twice.
                if (!manager.mActiveTasks.contains(task) && !manager.mPendingTasks.contains(task)) {
                    manager.handleNewTask(task);
                }
            }
        });
    }

    @Override
    public void onRetry(int retryNo) {
        manager.executorHandler.post(() -> super.onRetry(retryNo));
    }
}
