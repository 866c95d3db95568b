package com.belnevel.mediaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the cast notification's actions and passes them to native code through the current
 * ChromecastRouter, with its pointer and device id. Without a router nothing happens.
 */
public class ChromecastMediaIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_TOGGLE_PLAYBACK = "by.telvolin.tv_stb.action.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP_CASTING = "by.telvolin.tv_stb.action.STOP_CASTING";

    /**
     * A null router clears the current one.
     */
    public static synchronized void SetRouter(final ChromecastRouter router) {
        mRouter = router;
    }

    private static synchronized ChromecastRouter getRouter() {
        return mRouter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ChromecastRouter router = getRouter();
        if (router == null) {
            return;
        }
        if (ACTION_TOGGLE_PLAYBACK.equals(intent.getAction())) {
            router.OnNativeActionTogglePlayback(router.GetCppPointer(), router.GetCastDeviceId());
        } else if (ACTION_STOP_CASTING.equals(intent.getAction())) {
            router.OnNativeActionStopCasting(router.GetCppPointer(), router.GetCastDeviceId());
        }
    }

    private static ChromecastRouter mRouter = null;
}
