/*
 * Receives a page of event states and, on the manager's handler, stores its list as the manager's
 * cached states, writes it to the cache under fixed keys with 0L as the id, and hands it to an
 * optional callback. Failures reach the same callback on that handler.
 */
package com.garretor.segurapp.guard.util;

import com.lansavik.dashboard.dto.Page;
import com.lansavik.dashboard.dto.event.EventStateBean;

import app.client.ResponseCallback;

class EventStatesResponseHandler implements ResponseCallback<Page<EventStateBean>> {

    EventStatesResponseHandler(EventManager eventManager, ResponseCallback callback) {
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
    public void onSuccess(Page<EventStateBean> result) {
        // The field is set and saved before the callback so the callback observes the persisted
        // list.
        manager.handler.post(() -> {
            manager.mCachedStates = result.getList();
            CacheUtils.saveList(manager.mCtx, "EVENT_PARENT", "EVENT_CHILD_STATES",
                    0L, manager.mCachedStates);
            if (callback != null) {
                callback.onSuccess(manager.mCachedStates);
            }
        });
    }
}
