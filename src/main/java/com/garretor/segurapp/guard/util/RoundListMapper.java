package com.garretor.segurapp.guard.util;

import app.patrol.round.RoundDetails;

import j.i.p;

import java.util.List;

/**
 * Passes the list to RoundManager.applyRoundDetails with the stored details and returns that same
 * list instance.
 */
public final class RoundListMapper implements p {

    private final RoundDetails source;

    public RoundListMapper(RoundDetails roundDetails) {
        this.source = roundDetails;
    }

    @Override
    public final Object a(Object it) {
        RoundManager.applyRoundDetails(this.source, (List) it);
        return (List) it;
    }
}
