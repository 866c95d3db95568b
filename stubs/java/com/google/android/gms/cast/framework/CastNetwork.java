package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Cast stand-in's own class, with no counterpart in the Cast SDK: the Cast devices on the
 * local network. Each device is published through a MediaRouteProvider added to the app's
 * MediaRouter, as a remote-playback route whose extras carry the device. Selecting the route
 * starts a session with the device, unselecting ends it. Each device keeps its loaded media,
 * player state, position and volume. addDevice and removeDevice stand for a device joining and
 * leaving the network; like the MediaRouter, they must be called on the main thread.
 */
public final class CastNetwork {
    private static final int VOLUME_MAX = 20;
    private static final Map<String, Receiver> mReceivers = new LinkedHashMap<>();
    private static Provider mProvider = null;

    /** A Cast device's player. */
    public static final class Receiver {
        public final CastDevice mDevice;
        public MediaInfo mMedia = null;
        public int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
        public long mPosition = 0;
        public double mVolume = 0.5;

        Receiver(CastDevice device) {
            mDevice = device;
        }
    }

    public static void addDevice(CastDevice device) {
        synchronized (mReceivers) {
            mReceivers.put(device.getDeviceId(), new Receiver(device));
        }
        publish();
    }

    public static void removeDevice(String deviceId) {
        synchronized (mReceivers) {
            mReceivers.remove(deviceId);
        }
        publish();
    }

    static void connect(Context context) {
        mProvider = new Provider(context);
        MediaRouter.getInstance(context).addProvider(mProvider);
        publish();
    }

    static void publish() {
        if (mProvider != null) {
            mProvider.publish();
        }
    }

    private static Receiver getReceiver(String deviceId) {
        synchronized (mReceivers) {
            return mReceivers.get(deviceId);
        }
    }

    private static final class Provider extends MediaRouteProvider {
        Provider(Context context) {
            super(context);
        }

        void publish() {
            final List<Receiver> receivers;
            synchronized (mReceivers) {
                receivers = new ArrayList<>(mReceivers.values());
            }
            final IntentFilter remotePlayback = new IntentFilter();
            remotePlayback.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            final MediaRouteProviderDescriptor.Builder routes = new MediaRouteProviderDescriptor.Builder();
            for (Receiver receiver : receivers) {
                final Bundle extras = new Bundle();
                receiver.mDevice.putInBundle(extras);
                routes.addRoute(new MediaRouteDescriptor.Builder(receiver.mDevice.getDeviceId(), receiver.mDevice.getFriendlyName())
                        .setDescription(receiver.mDevice.getModelName())
                        .addControlFilter(remotePlayback)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                        .setVolumeMax(VOLUME_MAX)
                        .setVolume((int) Math.round(receiver.mVolume * VOLUME_MAX))
                        .setExtras(extras)
                        .build());
            }
            setDescriptor(routes.build());
        }

        @Override
        public RouteController onCreateRouteController(final String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    final Receiver receiver = getReceiver(routeId);
                    if (receiver != null) {
                        CastContext.getSharedInstance().getSessionManager().startSession(receiver);
                    }
                }

                @Override
                public void onUnselect() {
                    CastContext.getSharedInstance().getSessionManager().endSession();
                }

                // Only absolute volume is handled. onUpdateVolume keeps RouteController's empty
                // default, so relative steps from the MediaRouter change nothing. A volume of 15
                // out of 20 is stored as 0.75, and publish turns it back into 15.
                @Override
                public void onSetVolume(int volume) {
                    final Receiver receiver = getReceiver(routeId);
                    if (receiver != null) {
                        receiver.mVolume = (double) volume / VOLUME_MAX;
                        publish();
                    }
                }
            };
        }
    }
}
