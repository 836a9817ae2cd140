/*
 * Handles the JSON array of comments for a task on the task manager's executor handler. The array
 * is parsed with Gson into TaskCommentDTO objects, sorted by the manager and passed to the
 * callback. Only the JSONObject failure variant is moved onto that handler; other failures use the
 * base class behaviour.
 */
package com.garretor.segurapp.guard.util;

import com.lansavik.dashboard.dto.task.TaskCommentDTO;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskCommentsResponseHandler extends JsonHttpResponseHandler {

    final TaskManager manager;
    final TaskManager.CommentsCallback callback;

    TaskCommentsResponseHandler(TaskManager taskManager, TaskManager.CommentsCallback callback) {
        this.manager = taskManager;
        this.callback = callback;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
        manager.executorHandler.post(() -> super.onFailure(statusCode, headers, throwable, errorResponse));
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONArray result) {
        manager.executorHandler.post(() -> {
            super.onSuccess(statusCode, headers, result);
            // The TypeToken subclass supplies the generic List type so that Gson builds
            // TaskCommentDTO elements and not maps.
            Type comments = new TaskCommentListTypeToken().getType();
            List<TaskCommentDTO> commentsList = manager.mGsonParser.fromJson(result.toString(), comments);
            // Sorting happens before the callback, so the callback always receives the list in the
            // manager's order.
            manager.sortComments(commentsList);
            callback.onCommentsLoaded(commentsList);
        });
    }
}
