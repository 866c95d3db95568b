package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Cast SDK's session manager: selecting a device's route starts a session with
 * it, unselecting ends it, and the listeners hear of both.
 */
public class SessionManager {
    private final List<SessionManagerListener<Session>> mListeners = new ArrayList<>();
    private CastSession mCurrentSession = null;

    public synchronized void addSessionManagerListener(SessionManagerListener<Session> listener) {
        mListeners.add(listener);
    }

    public synchronized void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        mListeners.remove(listener);
    }

    public synchronized CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    private synchronized List<SessionManagerListener<Session>> listeners() {
        return new ArrayList<>(mListeners);
    }

    /**
     * Listeners hear of the session on the calling thread here, while the SDK calls them on the
     * main thread.
     */
    void startSession(CastNetwork.Receiver receiver) {
        final CastSession session = new CastSession(receiver, UUID.randomUUID().toString());
        for (SessionManagerListener<Session> listener : listeners()) {
            listener.onSessionStarting(session);
        }
        synchronized (this) {
            mCurrentSession = session;
        }
        for (SessionManagerListener<Session> listener : listeners()) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    void endSession() {
        final CastSession session = getCurrentCastSession();
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : listeners()) {
            listener.onSessionEnding(session);
        }
        synchronized (this) {
            mCurrentSession = null;
        }
        session.end();
        for (SessionManagerListener<Session> listener : listeners()) {
            // The error is always 0 here; the SDK passes a nonzero code when a session ends on a
            // failure.
            listener.onSessionEnded(session, 0);
        }
    }
}
