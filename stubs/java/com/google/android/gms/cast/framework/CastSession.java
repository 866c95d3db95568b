package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Stand-in for the Cast SDK's session with a Cast device on the stand-in network (CastNetwork).
 */
public class CastSession extends Session {
    private final CastNetwork.Receiver mReceiver;
    private final RemoteMediaClient mRemoteMediaClient;

    CastSession(CastNetwork.Receiver receiver, String sessionId) {
        super(sessionId);
        mReceiver = receiver;
        mRemoteMediaClient = new RemoteMediaClient(receiver);
    }

    public CastDevice getCastDevice() {
        return mReceiver.mDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    /** The volume, from 0 to 1, shows in the device's route. */
    public void setVolume(double volume) {
        mReceiver.mVolume = volume;
        CastNetwork.publish();
    }

    void end() {
        mRemoteMediaClient.disconnect();
    }
}
