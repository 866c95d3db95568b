package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppMetrica Push, which is not served here: init only logs under the tag AppMetrica.
 */
public class YandexMetricaPush {
    public static void init(Context context) {
        Log.i("AppMetrica", "push init " + context.getPackageName());
    }
}
