package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast SDK's session: a connection to one receiver, under an id.
 */
public abstract class Session {
    private final String mSessionId;

    Session(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
