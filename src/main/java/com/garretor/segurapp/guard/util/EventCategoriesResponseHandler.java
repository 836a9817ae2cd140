/*
 * Receives a page of event categories and, on the manager's handler, stores its list as the
 * manager's cached categories, writes it to the cache and passes it to an optional callback.
 * Failures are forwarded to the same callback on that handler, so the callback always runs on the
 * manager's handler thread.
 */
package com.garretor.segurapp.guard.util;

import com.lansavik.dashboard.dto.Page;
import com.lansavik.dashboard.dto.event.EventCategoryBean;

import app.client.ResponseCallback;

class EventCategoriesResponseHandler implements ResponseCallback<Page<EventCategoryBean>> {

    EventCategoriesResponseHandler(EventManager eventManager, ResponseCallback callback) {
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
    public void onSuccess(Page<EventCategoryBean> result) {
        // The cache field is replaced and saved before the callback runs, so the callback and any
        // later reader see the same list.
        manager.handler.post(() -> {
            manager.mCachedCategories = result.getList();
            // Stored under fixed keys with 0L as the id, so the entry does not depend on which
            // user is signed in.
            CacheUtils.saveList(manager.mCtx, "EVENT_PARENT", "EVENT_CHILD_CATEGORIES",
                    0L, manager.mCachedCategories);
            if (callback != null) {
                callback.onSuccess(manager.mCachedCategories);
            }
        });
    }
}
