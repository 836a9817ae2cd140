/*
 * Handles the round-list response on the round manager's executor handler. On success it stores
 * the rounds, checks geofences, emits the list to the subscriber and completes it, clears the
 * pending request, caches the list under the user id and posts a round stub event. On failure it
 * asks for the rounds again 15 seconds later.
 */
package com.garretor.segurapp.guard.util;

import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.lansavik.dashboard.dto.patrol.RoundListDto;

import app.client.ResponseCallback;
import app.data.AppData;
import app.patrol.round.RoundStub;

import rx.Subscriber;

class RoundListResponseHandler implements ResponseCallback<RoundListDto> {

    final RoundManager manager;

    final Subscriber listener;

    RoundListResponseHandler(RoundManager roundManager, Subscriber listener) {
        this.manager = roundManager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        manager.executorHandler.post(() -> {
            // Retry
            manager.mRetryHandler.postDelayed(() -> manager.fetchRounds(this), 15 * 1000);
        });
    }

    @Override
    public void onSuccess(RoundListDto result) {
        manager.executorHandler.post(() -> {
            manager.mRounds = result.getRounds();
            manager.checkGeofences();
            // The subscriber gets the list before it is cached, so it does not wait on the save.
            listener.onNext(manager.mRounds);
            listener.onCompleted();
            // Clearing the request reference marks that no round fetch is in flight.
            manager.mRoundsRequest = null;
            CacheUtils.saveList(manager.mCtx, "ROUND_PARENT", "ROUNDS_CHILD",
                    AppData.getInstance(manager.mCtx).getUserId(), manager.mRounds);
            manager.addAllFromTo();
            BusHolder.post(new RoundStub(new PatrolRoundDto()));
        });
    }
}
