package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for the Cast SDK's entry point, which needs the Google Play services app and a real
 * Cast device. The first getSharedInstance(Context) connects the stand-in network (CastNetwork) to
 * the app's MediaRouter; it must run on the main thread.
 */
public class CastContext {
    private static CastContext mInstance = null;
    private final SessionManager mSessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CastContext();
            CastNetwork.connect(context.getApplicationContext());
        }
        return mInstance;
    }

    /** Null until getSharedInstance(Context) has run. */
    public static synchronized CastContext getSharedInstance() {
        return mInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
