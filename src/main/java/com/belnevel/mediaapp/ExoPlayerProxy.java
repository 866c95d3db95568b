/*
 * Wraps a SimpleExoPlayer so that callers on any thread can drive playback. Each command is posted
 * to the main looper and runs there inside a try block whose exception is printed only when debug
 * output is on. Position and duration are cached in fields behind synchronized accessors. The
 * posted tasks or SetDurationThreadUnsafe write them, and GetCurrentPosition and GetDuration read
 * them back immediately. If the player fails to build, IsValid is false and every public method
 * except GetDuration returns early; GetDuration then keeps returning -1.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONObject;

class ExoPlayerProxy
{
  private SimpleExoPlayer mExoPlayer = null;
  private boolean mCanPrintDebugInfo = false;
  /**
   * Milliseconds, truncated to int; 0 until a posted task writes it.
   */
  private int mCurrentPosition = 0;
  /**
   * Milliseconds, or -1 while the duration is unknown or before SetDurationThreadUnsafe has run.
   */
  private int mDuration = -1;
  private static final String WIDEVINE_DRM_SCHEME = "widevine";

  public ExoPlayerProxy(Activity activity, AnalyticsListener analyticsListener, boolean canPrintDebugInfo)
  {
    mCanPrintDebugInfo = canPrintDebugInfo;
    try
    {
      // Any failure here leaves mExoPlayer null, which IsValid reports, so later commands become
      // no-ops.
      mExoPlayer = new SimpleExoPlayer.Builder(activity).build();
      mExoPlayer.addAnalyticsListener(analyticsListener);
    }
    catch (Exception e)
    {
      if (mCanPrintDebugInfo)
        e.printStackTrace();

      mExoPlayer = null;
    }
  }

  public boolean IsValid()
  {
    if (mExoPlayer == null)
      return false;
    return true;
  }

  public void SetVideoSurfaceView(final SurfaceView surfaceView)
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mExoPlayer.setVideoSurfaceView(surfaceView);
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  public void SetVideoSurface(final Surface surface)
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mExoPlayer.setVideoSurface(surface);
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  // Returns the last cached position; the UI thread refreshes it asynchronously
  public int GetCurrentPosition()
  {
    if (!IsValid())
      return 0;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          setCurrentPosition((int)mExoPlayer.getCurrentPosition());
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });

    // Even on the main thread the task posted above runs only after this method returns, so two
    // calls in a row are needed to see a refreshed value.
    return getCurrentPosition();
  }

  public void Prepare()
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mExoPlayer.prepare();
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  // Accepts either a JSON object with DRM info or a plain media URL
  public boolean SetMediaItemAndPrepare(String mediaData)
  {
    if (!IsValid())
      return false;
    // Final so the posted task can build the item later; it is filled in synchronously here,
    // before posting.
    final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();

    try
    {
      // Throws for input that is not a JSON object, and the catch below then treats the input as
      // the media address itself.
      JSONObject mediaDataNode = new JSONObject(mediaData);

      // optString does not throw on a missing key, so a JSON object without src or license_server
      // still goes on to the checks below.
      String src = mediaDataNode.optString("src");
      String licenseServer = mediaDataNode.optString("license_server");

      // JSON input is refused outright below KITKAT or without Widevine support.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        return false;
      else if (!MediaDrm.isCryptoSchemeSupported(Util.getDrmUuid(WIDEVINE_DRM_SCHEME)))
        return false;

      // Widevine is the only DRM scheme set, with the license URI taken from license_server.
      mediaItemBuilder.setUri(Uri.parse(src));
      mediaItemBuilder.setDrmLicenseUri(Uri.parse(licenseServer));
      mediaItemBuilder.setDrmUuid(Util.getDrmUuid(WIDEVINE_DRM_SCHEME));
    }
    catch (Exception e)
    {
      // Any exception in the block above lands here, not only a parse error; the whole string
      // becomes the URI with no DRM configured.
      mediaItemBuilder.setUri(Uri.parse(mediaData));
    }

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mExoPlayer.setMediaItem(mediaItemBuilder.build());
          mExoPlayer.prepare();
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });

    // True means the task was queued, not that preparation succeeded; errors inside the task are
    // only printed.
    return true;
  }

  public void SeekTo(final int newPositionInMs)
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The cache is updated after the seek call and only if seekTo did not throw, so
          // GetCurrentPosition reports the target before the player's own position catches up.
          mExoPlayer.seekTo(newPositionInMs);
          setCurrentPosition(newPositionInMs);
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  public void Play(final int playbackPositionInMs)
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // Here the cache is set before seeking, so it holds the requested position even if
          // seekTo throws.
          setCurrentPosition(playbackPositionInMs);
          mExoPlayer.seekTo(playbackPositionInMs);
          mExoPlayer.setPlayWhenReady(true);
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  public void Pause()
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // playWhenReady is only changed when it is currently set; Unpause mirrors this for the
          // opposite state.
          if (mExoPlayer.getPlayWhenReady())
            mExoPlayer.setPlayWhenReady(false);
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  public void Unpause()
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          if (!mExoPlayer.getPlayWhenReady())
            mExoPlayer.setPlayWhenReady(true);
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  public void Stop(final Runnable disposeRunnable, final AnalyticsListener analyticsListener)
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The listener is detached before stop, so teardown events are not reported to it.
          // disposeRunnable runs only after release returns, and an exception in any earlier step
          // skips it.
          mExoPlayer.removeAnalyticsListener(analyticsListener);
          mExoPlayer.stop();
          mExoPlayer.clearVideoSurface();
          mExoPlayer.release();
          disposeRunnable.run();
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  public void SetIsLooped(final boolean isLooped)
  {
    if (!IsValid())
      return;

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // REPEAT_MODE_ALL repeats the whole playlist, which here holds the single item set by
          // SetMediaItemAndPrepare.
          if (isLooped)
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
          else
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
        catch (Exception e)
        {
          if (mCanPrintDebugInfo)
            e.printStackTrace();
        }
      }
    });
  }

  public int GetDuration()
  {
    return getDuration();
  }

  /**
   * Reads the player directly on the caller's thread instead of posting to the main looper.
   * GetDuration stays -1 until this has run, and while the duration is unknown.
   */
  public void SetDurationThreadUnsafe()
  {
    if (!IsValid())
      return;

    long duration = mExoPlayer.getDuration();
    // C.TIME_UNSET maps to -1; a 90-second stream gives 90000.
    setDuration(duration == C.TIME_UNSET ? -1 : (int)duration);
  }

  private void runOnUiThread(Runnable runnable)
  {
    // A new Handler per call, all on the main looper, so tasks posted from one thread run in the
    // order they were posted.
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  /**
   * Synchronized because posted tasks write on the main thread while callers read from other
   * threads.
   */
  private synchronized void setCurrentPosition(int currentPosition)
  {
    mCurrentPosition = currentPosition;
  }

  private synchronized int getCurrentPosition()
  {
    return mCurrentPosition;
  }

  private synchronized void setDuration(int duration)
  {
    mDuration = duration;
  }

  private synchronized int getDuration()
  {
    return mDuration;
  }
}
