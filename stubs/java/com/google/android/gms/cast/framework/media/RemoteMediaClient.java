package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastNetwork;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast SDK's media client of a session: it drives the player of the session's
 * stand-in device (CastNetwork.Receiver) and tells its callbacks of each change on the main
 * thread. Once the session has ended, every request is refused.
 */
public class RemoteMediaClient {
    public interface MediaChannelResult extends Result {
    }

    /**
     * This stub has only onStatusUpdated; the SDK's Callback also has hooks such as
     * onMetadataUpdated and onQueueStatusUpdated.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    private final CastNetwork.Receiver mReceiver;
    private final List<Callback> mCallbacks = new ArrayList<>();
    private boolean mConnected = true;

    public RemoteMediaClient(CastNetwork.Receiver receiver) {
        mReceiver = receiver;
    }

    public synchronized void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /** Refused without a content id. */
    public synchronized PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        if (!mConnected || mediaInfo == null || TextUtils.isEmpty(mediaInfo.getContentId())) {
            return result(false);
        }
        mReceiver.mMedia = mediaInfo;
        mReceiver.mPosition = playPosition;
        return update(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public PendingResult<MediaChannelResult> play() {
        return update(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public PendingResult<MediaChannelResult> pause() {
        return update(MediaStatus.PLAYER_STATE_PAUSED);
    }

    /** Stopping unloads the media. */
    public synchronized PendingResult<MediaChannelResult> stop() {
        final PendingResult<MediaChannelResult> result = update(MediaStatus.PLAYER_STATE_IDLE);
        mReceiver.mMedia = null;
        return result;
    }

    public synchronized PendingResult<MediaChannelResult> seek(long position) {
        final boolean isLoaded = mConnected && mReceiver.mMedia != null;
        if (isLoaded) {
            mReceiver.mPosition = position;
        }
        return result(isLoaded);
    }

    public synchronized int getPlayerState() {
        return mConnected ? mReceiver.mPlayerState : MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    /** The stand-in receiver fetches no media, so a loaded media's length stays unknown. */
    public synchronized long getStreamDuration() {
        return (mReceiver.mMedia == null) ? 0 : MediaInfo.UNKNOWN_DURATION;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mReceiver.mMedia;
    }

    public synchronized void disconnect() {
        mConnected = false;
    }

    private synchronized PendingResult<MediaChannelResult> update(int playerState) {
        if (!mConnected || mReceiver.mMedia == null) {
            return result(false);
        }
        // The player state changes at once here, before any answer, while in the SDK it changes
        // only when the receiver reports its new status.
        mReceiver.mPlayerState = playerState;
        final List<Callback> callbacks = new ArrayList<>(mCallbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.onStatusUpdated();
                }
            }
        });
        return result(true);
    }

    private static PendingResult<MediaChannelResult> result(boolean isSuccess) {
        final Status status = isSuccess ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
