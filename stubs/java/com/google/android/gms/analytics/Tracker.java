package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Google Analytics tracker. It keeps its tracking id, sample rate, parameters and
 * screen name; send joins them with the hit's own fields into one hit and logs it as one line
 * under the tag GoogleAnalytics, in place of the upload.
 */
public class Tracker {
    public static final String LOG_TAG = "GoogleAnalytics";
    private final Map<String, String> mParameters = new TreeMap<>();

    Tracker(String trackingId) {
        mParameters.put("&tid", trackingId);
    }

    /** This stand-in reports no uncaught exceptions. */
    public void enableExceptionReporting(boolean enable) {
    }

    /** This stand-in collects no advertising id. */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void setSampleRate(double sampleRate) {
        mParameters.put("&sf", String.valueOf(sampleRate));
    }

    public void set(String key, String value) {
        mParameters.put(key, value);
    }

    public void setScreenName(String screenName) {
        mParameters.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> joined = new TreeMap<>(mParameters);
        joined.putAll(hit);
        Log.i(LOG_TAG, "hit " + joined);
    }
}
