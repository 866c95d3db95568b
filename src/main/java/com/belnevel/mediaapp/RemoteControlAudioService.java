/*
 * Posts or replaces one ongoing notification that shows the remote control as playing or paused,
 * chosen by the EXTRA_IS_PAUSED extra of each start, and cancels it when the service is destroyed.
 * A static flag, set from outside, makes each start stop the service at once without posting
 * anything.
 */
package com.belnevel.mediaapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import by.telvolin.tv_stb.R;

/**
 * Shows the remote-control notification, playing or paused, while it runs; stopping the service
 * removes it. While casting the notification is blocked and the service shows nothing.
 */
public class RemoteControlAudioService extends Service
{
  public static final String EXTRA_IS_PAUSED = "IsPaused";
  private static final String CHANNEL_ID = "remote_control";
  private static final int NOTIFICATION_ID = 1;

  /**
   * Static and lock-guarded, so it holds across service instances; it starts as true.
   */
  private static boolean mIsCanShowNotification = true;

  public static synchronized void SetIsCanShowNotification( boolean isCanShowNotification )
  {
    mIsCanShowNotification = isCanShowNotification;
  }

  public static synchronized boolean GetIsCanShowNotification( )
  {
    return mIsCanShowNotification;
  }

  @Override
  public int onStartCommand( Intent intent, int flags, int startId )
  {
    // When blocked, the service stops itself, and because it is not sticky the system doesn't
    // restart it.
    if( !GetIsCanShowNotification( ) )
    {
      stopSelf( );
      return START_NOT_STICKY;
    }

    // A null intent and a missing extra both count as playing.
    boolean isPaused = ( intent != null ) && intent.getBooleanExtra( EXTRA_IS_PAUSED, false );
    NotificationManager notificationManager = ( NotificationManager ) getSystemService( NOTIFICATION_SERVICE );
    Notification.Builder builder;
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
    {
      // Channels exist from Android O on; creating one with the same id again still leaves a
      // single channel.
      notificationManager.createNotificationChannel( new NotificationChannel( CHANNEL_ID, getString( R.string.remote_control_channel ), NotificationManager.IMPORTANCE_LOW ) );
      builder = new Notification.Builder( this, CHANNEL_ID );
    }
    else
    {
      builder = new Notification.Builder( this );
    }

    builder.setSmallIcon( isPaused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play )
           .setContentTitle( getString( R.string.app_name ) )
           .setContentText( getString( isPaused ? R.string.remote_control_paused : R.string.remote_control_playing ) )
           .setOngoing( true );
    // The fixed id makes each start replace the previous notification instead of adding another.
    notificationManager.notify( NOTIFICATION_ID, builder.build( ) );
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy( )
  {
    ( ( NotificationManager ) getSystemService( NOTIFICATION_SERVICE ) ).cancel( NOTIFICATION_ID );
    super.onDestroy( );
  }

  @Override
  public IBinder onBind( Intent intent )
  {
    return null;
  }
}
