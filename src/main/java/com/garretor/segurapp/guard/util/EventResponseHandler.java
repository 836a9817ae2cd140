/*
 * Relays the result for a single event to a caller-supplied callback on a caller-supplied handler,
 * adding a successful event to the manager's cached events before the callback runs.
 */
package com.garretor.segurapp.guard.util;

import android.os.Handler;

import com.lansavik.dashboard.dto.event.EventBean;

import app.client.ResponseCallback;

class EventResponseHandler implements ResponseCallback<EventBean> {

    final EventManager manager;

    final Handler handler;

    final ResponseCallback callback;

    EventResponseHandler(EventManager eventManager, Handler handler, ResponseCallback callback) {
        this.manager = eventManager;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        // Unlike the page handlers, callback has no null check here, so it must be non-null.
        handler.post(() -> callback.onFailure(statusCode, error));
    }

    @Override
    public void onSuccess(EventBean result) {
        handler.post(() -> {
            manager.addToCachedEvents(result);
            callback.onSuccess(result);
        });
    }
}
