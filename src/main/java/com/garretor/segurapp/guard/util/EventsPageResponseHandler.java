/*
 * Receives a page of events and, on the manager's handler, replaces the manager's cached events
 * with its list and passes that list to an optional callback. Unlike categories and states, events
 * are not written to the cache; failures are forwarded to the callback on the same handler.
 */
package com.garretor.segurapp.guard.util;

import com.lansavik.dashboard.dto.Page;
import com.lansavik.dashboard.dto.event.EventBean;

import app.client.ResponseCallback;

class EventsPageResponseHandler implements ResponseCallback<Page<EventBean>> {

    EventsPageResponseHandler(EventManager eventManager, ResponseCallback callback) {
        this.manager = eventManager;
        this.callback = callback;
    }

    final EventManager manager;
    final ResponseCallback callback;

    @Override
    public void onFailure(int statusCode, Throwable error) {
        manager.handler.post(() -> {
            if(callback != null) {
                callback.onFailure(statusCode, error);
            }
        });
    }

    @Override
    public void onSuccess(Page<EventBean> result) {
        manager.handler.post(() -> {
            manager.mCachedEvents = result.getList();
            if (callback != null) {
                callback.onSuccess(manager.mCachedEvents);
            }
        });
    }
}
