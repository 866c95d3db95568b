package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Google Analytics, whose working package is not served here and whose server can't
 * be had. It hands out trackers that log each hit (see Tracker) in place of the upload.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics mInstance = null;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GoogleAnalytics();
        }
        return mInstance;
    }

    /** Activity screens are not reported by this stand-in. */
    public void enableAutoActivityReports(Application application) {
    }

    /** Hits are logged as they are sent, so there is nothing to dispatch. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
