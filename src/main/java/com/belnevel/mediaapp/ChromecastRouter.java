/*
 * Bridges Android media routing and the Cast framework to native code, which is identified by a
 * pointer passed as the first argument of every native callback. Route discovery and session
 * lifecycle events become native calls, each carrying the stored pointer and the current cast
 * device id. Commands from native code (play, pause, seek, stop, volume) go either to
 * ChromeRemoteMediaClient or to runnables posted to the UI thread, where MediaRouter and
 * CastContext are used. Starting playback takes two steps: PlayVideo stores a VideoDescription and
 * selects the matching route, and the load happens either at once or later in onSessionStarted.
 * Shared state moves between threads through synchronized accessors.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class ChromecastRouter extends MediaRouter.Callback
        implements SessionManagerListener<Session>, ChromeRemoteMediaClient.Callback {

    /**
     * Both setup runnables are posted to the UI thread, so mMediaRouter stays null until the first
     * one runs. Later router work is posted the same way and therefore queues behind it.
     */
    public ChromecastRouter(final Activity activity) {
        mActivity = activity;
        activity.runOnUiThread(createMediaRouterInstance());
        activity.runOnUiThread(createSessionListeners());
        mChromeRemoteMediaClient = new ChromeRemoteMediaClient(activity);
        mChromeRemoteMediaClient.RegisterCallback(this);
        // Registers this instance in the receiver's static slot so that intents it receives can
        // reach the router.
        ChromecastMediaIntentReceiver.SetRouter(this);
    }

    public void Destroy() {
        // The pointer is zeroed first, so any callback still in flight passes 0 to native code
        // instead of a pointer that is no longer valid.
        SetCppPointer(0);
        ChromecastMediaIntentReceiver.SetRouter(null);
        final SessionManagerListener<Session> self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CastContext.getSharedInstance().getSessionManager().removeSessionManagerListener(self);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronized because the pointer is written by native callers and read from UI-thread
     * callbacks.
     */
    public synchronized long GetCppPointer() {
        return mCppPointer;
    }

    public synchronized void SetCppPointer(final long pointer) {
        mCppPointer = pointer;
    }

    public void ActivateCallback() {
        final MediaRouter.Callback self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // CALLBACK_FLAG_REQUEST_DISCOVERY asks the router to scan actively for routes
                    // while this callback is registered; DeactivateCallback undoes it.
                    mMediaRouter.addCallback(mMediaRouterSelector, self, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void DeactivateCallback() {
        try {
            final MediaRouter.Callback self = this;
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            mMediaRouter.removeCallback(self);
                        }
                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports every known remote route to native code through OnRouteAdded, the same call used for
     * live additions, so native code can rebuild its device list.
     */
    public void GetAllActiveDevices() {
        final ChromecastRouter self = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (final MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
                        // Local routes such as the device's own speaker are skipped; only routes
                        // that carry a CastDevice in their extras get reported.
                        if (route.getPlaybackType() == MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL) {
                            continue;
                        } else {
                            final CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
                            if (castDevice == null) {
                                continue;
                            }
                            // The playback type is always passed as 0 here and in the other route
                            // callbacks.
                            OnRouteAdded(self.GetCppPointer(), castDevice.getDeviceId(), castDevice.getFriendlyName(), castDevice.getModelName(), castDevice.getDeviceVersion(), route.getDescription(), 0, route.isSelected(), route.isEnabled());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void UpdateStatus() {
        OnVideoPlayerStateUpdated(GetCppPointer(), GetCastDeviceId(), mChromeRemoteMediaClient.GetPlayerState());
    }

    /**
     * The description is stored before the runnable is posted, because the load may happen later
     * in onSessionStarted, which reads it back. This method returns true even when no route
     * matches castDeviceId.
     */
    public boolean PlayVideo(final String castDeviceId, final String url, final String contentType, final String title, final String posterUrl, final long position) {
        setVideoDescription(new VideoDescription(url, contentType, title, posterUrl, position));
        mActivity.runOnUiThread(playOrSelect(castDeviceId));
        return true;
    }

    public void SetVideoPosition(final long position) {
        mChromeRemoteMediaClient.Seek(position);
    }

    public boolean PauseVideo() {
        return mChromeRemoteMediaClient.Pause();
    }

    /**
     * Returns false without sending a command unless the player currently reports
     * PLAYER_STATE_PAUSED.
     */
    public boolean ResumeVideo() {
        final int playerState = mChromeRemoteMediaClient.GetPlayerState();
        if (playerState != MediaStatus.PLAYER_STATE_PAUSED) {
            return false;
        }
        return mChromeRemoteMediaClient.Play();
    }

    public boolean StopVideo() {
        return mChromeRemoteMediaClient.Stop();
    }

    /**
     * The volume is applied asynchronously on the UI thread, and the method returns false whatever
     * the outcome. The stored level is refreshed only through onRouteVolumeChanged.
     */
    public boolean SetVolume(final double volume) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().setVolume(volume);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        mActivity.runOnUiThread(runnable);
        return false;
    }

    /**
     * A fraction of the route's maximum, from 0 up to 1, as computed in onRouteVolumeChanged.
     */
    public synchronized double GetVolume() {
        return mVolume;
    }

    private synchronized void setVolume(final double volume) {
        mVolume = volume;
    }

    /**
     * Reports success to native code at once, without calling into the Cast framework.
     */
    public boolean ResumeSession(final String sessionId, final String castDeviceId, final String applicationId) {
        OnResumeSessionCompleted(GetCppPointer(), sessionId, castDeviceId, true);
        return true;
    }

    /**
     * Unselects the current route, if any, with reason STOPPED. The work runs later on the UI
     * thread, and the method returns false regardless.
     */
    public boolean StopActiveSession() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMediaRouter.getSelectedRoute() != null) {
                        mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        mActivity.runOnUiThread(runnable);
        return false;
    }

    /**
     * Performs the same unselect as StopActiveSession.
     */
    public void StopOutdatedSession(final String sessionId, final String touchId, final String applicationId) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMediaRouter.getSelectedRoute() != null) {
                        mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        mActivity.runOnUiThread(runnable);
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    private synchronized void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    private synchronized VideoDescription getVideoDescription() {
        return mVideoDescription;
    }

    private synchronized void setVideoDescription(VideoDescription videoDescription) {
        mVideoDescription = videoDescription;
    }

    public synchronized String GetCastDeviceId() {
        return mCastDeviceId;
    }

    private synchronized void setCastDeviceId(String deviceId) {
        mCastDeviceId = deviceId;
    }

    private Runnable createMediaRouterInstance() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // MediaRouter.getInstance must be called on the main thread, which is why this
                    // runs inside a UI-thread runnable.
                    mMediaRouter = MediaRouter.getInstance(mActivity);
                    // The selector matches only routes that support remote playback, which limits
                    // what discovery reports.
                    mMediaRouterSelector = new MediaRouteSelector.Builder()
                            .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK")
                            .build();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    private Runnable createSessionListeners() {
        final SessionManagerListener<Session> self = this;
        return new Runnable() {
            @Override
            public void run() {
                try {
                    CastContext.getSharedInstance().getSessionManager().addSessionManagerListener(self);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    private Runnable playOrSelect(final String castDeviceId) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Every route whose CastDevice id equals castDeviceId is handled. A null
                    // castDeviceId throws here, and the catch below absorbs it.
                    for (final MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
                        final CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
                        if (castDevice == null) {
                            continue;
                        }
                        if (castDeviceId.equals(castDevice.getDeviceId())) {
                            // The device id is stored before playing or selecting, so callbacks
                            // that follow report this device.
                            setCastDeviceId(castDevice.getDeviceId());
                            if (route.isSelected()) {
                                // An already-selected route has a live session, so the stored
                                // video is loaded at once. Otherwise route.select() starts a
                                // session, and onSessionStarted performs the load.
                                playVideoOnDevice();
                            } else {
                                route.select();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    private void playVideoOnDevice() {
        mChromeRemoteMediaClient.Load(getVideoDescription());
    }

    /**
     * Reads the selected route's volume handling. It returns false when called off the main
     * looper, and also when any exception occurs, such as having no selected route.
     */
    private boolean getIsVolumeVariable() {
        boolean isVariable = false;
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return false;
            }
            isVariable = mMediaRouter.getSelectedRoute().getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isVariable;
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteAdded(router, route);
        // Local routes are ignored, matching GetAllActiveDevices.
        if (route.getPlaybackType() == MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL)
            return;
        final CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if (castDevice == null)
            return;
        OnRouteAdded(GetCppPointer(), castDevice.getDeviceId(), castDevice.getFriendlyName(), castDevice.getModelName(), castDevice.getDeviceVersion(), route.getDescription(), 0, route.isSelected(), route.isEnabled());
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
        super.onRouteSelected(router, info, reason);
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
        super.onRouteUnselected(router, info, reason);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteRemoved(router, route);
        // A route without a CastDevice in its extras is ignored, since native code identifies
        // devices only by cast device id.
        final CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if (castDevice == null)
            return;
        OnRouteRemoved(GetCppPointer(), castDevice.getDeviceId());
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteChanged(router, route);
        final CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if (castDevice == null)
            return;
        OnRouteChanged(GetCppPointer(), castDevice.getDeviceId(), route.getDescription(), 0);
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteVolumeChanged(router, route);
        // The fraction is volume divided by maximum, for example 5 of 20 gives 0.25. A maximum of
        // 0 leaves the stored value unchanged instead of dividing by zero.
        final int maxVolume = route.getVolumeMax();
        if (maxVolume != 0)
            setVolume((double) route.getVolume() / maxVolume);
    }

    @Override
    public void onSessionStarting(Session session) {

    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // The session id is stored first, because a successful start reports it through
        // OnStartVideoSuccessed.
        setSessionId(sessionId);
        // Second step of PlayVideo: loads the description stored there.
        playVideoOnDevice();
        // While casting, the local remote-control notification is hidden and the audio service is
        // blocked from showing it again.
        MainActivity.hideRemoteControlNotification();
        RemoteControlAudioService.SetIsCanShowNotification(false);
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {

    }

    @Override
    public void onSessionEnding(Session session) {

    }

    @Override
    public void onSessionEnded(Session session, int error) {
        // Clearing the device id makes later state callbacks report an empty id.
        setCastDeviceId("");
        RemoteControlAudioService.SetIsCanShowNotification(true);
        // The notification is restored to show paused or playing, based on the last player state
        // known to the remote client.
        boolean isPaused = mChromeRemoteMediaClient.GetPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
        MainActivity.showRemoteControlNotification(isPaused);
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {

    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        // wasSuspended tells whether the session was suspended; the resume itself has succeeded.
        OnResumeSessionCompleted(GetCppPointer(), session.getSessionId(), GetCastDeviceId(), true);
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {

    }

    @Override
    public void onSessionSuspended(Session session, int reason) {

    }

    /**
     * Player state changes from the remote client are forwarded with the current pointer and
     * device id.
     */
    @Override
    public void OnRemoteMediaClientUpdatePlayerState(int playerState) {
        OnVideoPlayerStateUpdated(GetCppPointer(), GetCastDeviceId(), playerState);
    }

    /**
     * The duration comes from the remote client after the load succeeds; the session id is the one
     * stored in onSessionStarted.
     */
    @Override
    public void OnRemoteMediaClientStartVideoSuccessed(long duration) {
        OnStartVideoSuccessed(GetCppPointer(), GetCastDeviceId(), getSessionId(), duration);
    }

    @Override
    public void OnRemoteMediaClientStartVideoFailed() {
        OnStartVideoFailed(GetCppPointer(), GetCastDeviceId());
    }

    /**
     * Every native callback takes the pointer set by SetCppPointer as its first argument, and that
     * pointer is 0 after Destroy.
     */
    private native void OnRouteAdded(long cppPointer, String castDeviceId, String friendlyName, String modelName, String deviceVersion, String description, int playbackType, boolean isSelected, boolean isEnabled);

    private native void OnRouteRemoved(long cppPointer, String castDeviceId);

    private native void OnRouteChanged(long cppPointer, String castDeviceId, String description, int playbackType);

    private native void OnStartVideoSuccessed(long cppPointer, String castDeviceId, String sessionId, long duration);

    private native void OnStartVideoFailed(long cppPointer, String castDeviceId);

    private native void OnActiveSessionInvalidated(long cppPointer, String castDeviceId);

    private native void OnResumeSessionCompleted(long cppPointer, String sessionId, String castDeviceId, boolean isSuccessed);

    private native void OnVideoPlayerStateUpdated(long cppPointer, String castDeviceId, int playerState);

    public native void OnNativeActionTogglePlayback(long cppPointer, String castDeviceId);

    public native void OnNativeActionStopCasting(long cppPointer, String castDeviceId);

    /**
     * A value of 0 means no native counterpart is attached.
     */
    private long mCppPointer = 0;
    private double mVolume = 0;
    private final Activity mActivity;
    private String mSessionId = "";
    /**
     * An empty string means no cast device is targeted; it is set in playOrSelect and cleared in
     * onSessionEnded.
     */
    private String mCastDeviceId = "";
    private final ChromeRemoteMediaClient mChromeRemoteMediaClient;
    /**
     * Assigned on the UI thread by createMediaRouterInstance and used only inside UI-thread
     * runnables, except in getIsVolumeVariable.
     */
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouterSelector;
    private VideoDescription mVideoDescription;
}
