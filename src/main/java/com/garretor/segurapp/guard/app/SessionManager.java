/*
 * Keeps the guard's session state in a singleton created on first use. It loads the state from
 * AppData once and writes it back only when it changes.
 */
package com.garretor.segurapp.guard.app;

import app.data.AppData;

public class SessionManager {

    private static SessionManager instance;
    private static final Long sessionKey = 59097350L;
    private SessionState state;
    /**
     * Read at construction, so the application's onCreate must already have run.
     */
    private AppData prefs = AppData.getInstance(GuardApplication.getInstance());

    protected SessionManager() {
        String value = prefs.getEntry(sessionKey);

        if (value != null) {
            // valueOf throws IllegalArgumentException if the stored text is not one of the enum
            // names. With no stored value, the session starts as LOGOUT.
            state = SessionState.valueOf(value);
        } else {
            state = SessionState.LOGOUT;
        }
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState newState) {
        // Setting the same state again writes nothing.
        if (!state.equals(newState)) {
            state = newState;
            prefs.putEntry(sessionKey, state.name());
        }
    }

    public Boolean isLoggedIn() {
        // PANIC, LOGIN and ADMIN all count as logged in.
        return !SessionState.LOGOUT.equals(getState());
    }

    public enum SessionState {
        PANIC,
        LOGIN,
        LOGOUT,
        ADMIN
    }
}
