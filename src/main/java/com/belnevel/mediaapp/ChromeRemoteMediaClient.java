/*
 * Drives the media client of the current Cast session, which getRemoteMediaClient looks up afresh
 * on every call and returns as null when there is no session. The first time a client is seen, it
 * gets a listener that forwards its status updates to the registered Callback as player states.
 * Load reports its outcome through the same Callback. The Callback is read under the object's lock
 * at each report, so RegisterCallback may be called at any time.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

/**
 * Plays videos through the media client of the current Cast session and reports the outcome and
 * every player-state change to the registered callback. Requests are sent on the UI thread; with
 * no session they are refused at once.
 */
public class ChromeRemoteMediaClient {

    public interface Callback {
        void OnRemoteMediaClientUpdatePlayerState(int playerState);

        void OnRemoteMediaClientStartVideoSuccessed(long duration);

        void OnRemoteMediaClientStartVideoFailed();
    }

    /**
     * The activity is used only to run requests on its UI thread.
     */
    public ChromeRemoteMediaClient(final Activity activity) {
        mActivity = activity;
    }

    public synchronized void RegisterCallback(final Callback callback) {
        mCallback = callback;
    }

    /**
     * Loads the video at its position and plays it. Called on the UI thread.
     */
    public void Load(final VideoDescription videoDescription) {
        final RemoteMediaClient client = getRemoteMediaClient();
        // A missing session or description is reported as a failure at once through the callback,
        // without contacting any device.
        if (client == null || videoDescription == null) {
            final Callback callback = getCallback();
            if (callback != null) {
                callback.OnRemoteMediaClientStartVideoFailed();
            }
            return;
        }
        final MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, videoDescription.getTitle());
        // A null poster URL leaves the metadata without an image.
        if (videoDescription.getPosterUrl() != null) {
            metadata.addImage(new WebImage(Uri.parse(videoDescription.getPosterUrl())));
        }
        final MediaInfo mediaInfo = new MediaInfo.Builder(videoDescription.getUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(videoDescription.getContentType())
                .setMetadata(metadata)
                .build();
        // true starts playback as soon as the media is loaded, from the description's position in
        // milliseconds. The answer arrives later on the result callback.
        client.load(mediaInfo, true, videoDescription.getPosition()).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaClient.MediaChannelResult result) {
                // The callback is fetched when the answer arrives, so one registered or cleared
                // after Load is the one used. With none, the answer is dropped.
                final Callback callback = getCallback();
                if (callback == null) {
                    return;
                }
                if (result.getStatus().isSuccess()) {
                    callback.OnRemoteMediaClientStartVideoSuccessed(client.getStreamDuration());
                } else {
                    callback.OnRemoteMediaClientStartVideoFailed();
                }
            }
        });
    }

    public int GetPlayerState() {
        final RemoteMediaClient client = getRemoteMediaClient();
        // Without a session this reports PLAYER_STATE_UNKNOWN rather than failing.
        return (client == null) ? MediaStatus.PLAYER_STATE_UNKNOWN : client.getPlayerState();
    }

    /**
     * Each request below returns whether a session took it; the device answers later through the
     * player-state callback.
     */
    public boolean Seek(final long position) {
        return sendRequest(REQUEST_SEEK, position);
    }

    public boolean Pause() {
        return sendRequest(REQUEST_PAUSE, 0);
    }

    public boolean Play() {
        return sendRequest(REQUEST_PLAY, 0);
    }

    public boolean Stop() {
        return sendRequest(REQUEST_STOP, 0);
    }

    /**
     * Fetches the client on the calling thread so it can return false at once, then makes the call
     * on the UI thread. The captured client is used even if the session ends before the Runnable
     * runs.
     */
    private boolean sendRequest(final int request, final long position) {
        final RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any code other than seek, pause and play ends in stop.
                switch (request) {
                    case REQUEST_SEEK:
                        client.seek(position);
                        break;
                    case REQUEST_PAUSE:
                        client.pause();
                        break;
                    case REQUEST_PLAY:
                        client.play();
                        break;
                    default:
                        client.stop();
                        break;
                }
            }
        });
        // true only means a session existed; the device's answer comes later as a player-state
        // update.
        return true;
    }

    private synchronized Callback getCallback() {
        return mCallback;
    }

    /**
     * The media client of the current session, or null without one. Each new client gets a
     * listener that passes its player-state changes to the callback.
     */
    private synchronized RemoteMediaClient getRemoteMediaClient() {
        final CastContext castContext = CastContext.getSharedInstance();
        final CastSession session = (castContext == null) ? null : castContext.getSessionManager().getCurrentCastSession();
        if (session == null) {
            return null;
        }
        final RemoteMediaClient client = session.getRemoteMediaClient();
        // Comparing by identity attaches one listener per client instance. Repeated calls for the
        // same session add nothing, and a new session's client gets its own listener.
        if (client != mListenedClient) {
            mListenedClient = client;
            client.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    // The callback is read at each update, as in Load.
                    final Callback callback = getCallback();
                    if (callback != null) {
                        callback.OnRemoteMediaClientUpdatePlayerState(client.getPlayerState());
                    }
                }
            });
        }
        return client;
    }

    private static final int REQUEST_SEEK = 0;
    private static final int REQUEST_PAUSE = 1;
    private static final int REQUEST_PLAY = 2;
    private static final int REQUEST_STOP = 3;

    private final Activity mActivity;
    /**
     * Guarded by the object's lock through RegisterCallback and getCallback, since answers arrive
     * on other callbacks than the caller's.
     */
    private Callback mCallback;
    /**
     * The last client that got a status listener, compared by identity in getRemoteMediaClient.
     */
    private RemoteMediaClient mListenedClient;
}
