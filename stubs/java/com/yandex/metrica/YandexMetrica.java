package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for AppMetrica: the served library refuses the placeholder key that the app passes and
 * its server can't be had. activate keeps the config; auto-tracking logs each activity resumed;
 * each logs what it got under the tag AppMetrica.
 */
public class YandexMetrica {
    public static final String LOG_TAG = "AppMetrica";
    private static YandexMetricaConfig mConfig = null;

    public static synchronized void activate(Context context, YandexMetricaConfig config) {
        mConfig = config;
        Log.i(LOG_TAG, "activate " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(LOG_TAG, "enableActivityAutoTracking");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(LOG_TAG, "resumed " + activity.getClass().getName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
