/*
 * Handles the response for the guard's initial event data: on success it replaces the manager's
 * cached events, categories and states together. On failure it schedules a new
 * fetchGuardInitialData call 30 seconds later, on the manager's retry handler.
 */
package com.garretor.segurapp.guard.util;

import com.lansavik.dashboard.dto.event.GuardEventDataBean;

import app.client.ResponseCallback;

import java.util.concurrent.TimeUnit;

class EventDataResponseHandler implements ResponseCallback<GuardEventDataBean> {

    EventDataResponseHandler(EventManager eventManager) {
        this.manager = eventManager;
    }

    final EventManager manager;

    @Override
    public void onFailure(int statusCode, Throwable error) {
        manager.handler.post(() -> {
            // Clearing the retry handler first leaves at most one pending retry, even after
            // repeated failures.
            manager.mRetryHandler.removeCallbacksAndMessages(null);
            manager.mRetryHandler.postDelayed(() -> manager.fetchGuardInitialData(), TimeUnit.SECONDS.toMillis(30));
        });
    }

    @Override
    public void onSuccess(GuardEventDataBean result) {
        manager.handler.post(() -> {
            manager.mCachedEvents = result.getEvents();
            manager.mCachedCategories = result.getCategories();
            manager.mCachedStates = result.getStates();
        });
    }
}
