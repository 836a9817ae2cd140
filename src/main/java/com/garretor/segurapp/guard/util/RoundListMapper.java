/*
 * Passes a round list through an Rx map step unchanged, after applying the stored round details to
 * it.
 */
package com.garretor.segurapp.guard.util;

import app.patrol.round.RoundDetails;

import rx.functions.Func1;

import java.util.List;

public final class RoundListMapper implements Func1 {

    private final RoundDetails source;

    public RoundListMapper(RoundDetails roundDetails) {
        this.source = roundDetails;
    }

    @Override
    public final Object call(Object it) {
        // The input must be a List, or the cast throws ClassCastException.
        RoundManager.applyRoundDetails(this.source, (List) it);
        return it;
    }
}
