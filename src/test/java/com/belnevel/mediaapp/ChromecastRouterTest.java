/*
 * Runs ChromecastRouter against a fake Cast network on the Robolectric main looper and checks the
 * calls it makes into the native core, each recorded as text with the pointer first. Every test
 * builds MainActivity anew, gives the router this instance's pointer, adds one device and idles
 * the looper so callbacks arrive. The teardown ends the session, stops discovery, removes the
 * device and restores the static notification flag.
 */
package com.belnevel.mediaapp;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastNetwork;

import androidx.mediarouter.media.MediaRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChromecastRouterTest
{
  /**
   * Static so that each test instance, which JUnit creates per test, gets a new pointer (101, 102
   * and so on) and with it a device id such as device-101.
   */
  private static long mNextPointer = 100;
  private final long mPointer = ++mNextPointer;
  private final String mDeviceId = "device-" + mPointer;
  private final Application mApp = RuntimeEnvironment.getApplication( );
  private MainActivity mMainActivity;
  private ChromecastRouter mRouter;

  // The MediaRouter and Cast singletons would outlive the test's Android: they start anew.
  @Before
  public void startCastAnew( ) throws Exception
  {
    // Nulling these static fields through reflection makes the next MediaRouter and CastContext
    // calls build new instances for this test.
    for( Field singleton : new Field[] { MediaRouter.class.getDeclaredField( "sGlobal" ), CastContext.class.getDeclaredField( "mInstance" ) } )
    {
      singleton.setAccessible( true );
      singleton.set( null, null );
    }
    // setup runs onCreate, which creates the shared CastContext that the router looks up.
    mMainActivity = Robolectric.buildActivity( MainActivity.class ).setup( ).get( );
    mRouter = new ChromecastRouter( mMainActivity );
  }

  private ChromecastRouter activeRouter( )
  {
    // The pointer is set before discovery starts, so the very first route reports already carry
    // it.
    mRouter.SetCppPointer( mPointer );
    mRouter.ActivateCallback( );
    CastNetwork.addDevice( new CastDevice( mDeviceId, "Living room", "Chromecast", "1.56" ) );
    // Delivers the discovery callbacks posted to the main looper.
    idle( );
    return mRouter;
  }

  private static void idle( )
  {
    shadowOf( Looper.getMainLooper( ) ).idle( );
  }

  private List<String> coreCalls( String method )
  {
    // The prefix holds this test's pointer, so calls recorded for other pointers don't match.
    return NativeCore.calls( method + "(" + mPointer + ", " );
  }

  @After
  public void endSession( )
  {
    mRouter.StopActiveSession( );
    mRouter.DeactivateCallback( );
    CastNetwork.removeDevice( mDeviceId );
    idle( );
    // The flag is static and would otherwise carry a blocked notification into the next test.
    RemoteControlAudioService.SetIsCanShowNotification( true );
  }

  @Test
  public void discoveryReportsCastDevicesOnly( )
  {
    activeRouter( );
    // The report keeps the device's id, name and model exactly as they were given to CastDevice.
    String added = "OnRouteAdded(" + mPointer + ", " + mDeviceId + ", Living room, Chromecast, 1.56, Chromecast, 0, false, true)";
    assertEquals( Collections.singletonList( added ), coreCalls( "OnRouteAdded" ) );

    CastNetwork.addDevice( new CastDevice( mDeviceId + "b", "Kitchen", "Nest Hub", "2.0" ) );
    idle( );
    CastNetwork.removeDevice( mDeviceId + "b" );
    idle( );
    // The second device's add is reported too, and its removal names its own id.
    assertEquals( 2, coreCalls( "OnRouteAdded" ).size( ) );
    assertEquals( Collections.singletonList( "OnRouteRemoved(" + mPointer + ", " + mDeviceId + "b)" ), coreCalls( "OnRouteRemoved" ) );

    // Asking for all active devices reports the first device again, as the third add.
    mRouter.GetAllActiveDevices( );
    assertEquals( added, coreCalls( "OnRouteAdded" ).get( 2 ) );
  }

  @Test
  public void playVideoSelectsTheDeviceLoadsAndControlsIt( )
  {
    // Plays from 5000 ms with a poster, so the loaded media can be checked field by field.
    activeRouter( ).PlayVideo( mDeviceId, "https://cdn.example/film.mp4", "video/mp4", "Film", "https://cdn.example/poster.jpg", 5000 );
    idle( );
    String sessionId = mRouter.getSessionId( );
    assertFalse( sessionId.isEmpty( ) );
    // Success carries the new session id and a duration of -1.
    assertEquals( Collections.singletonList( "OnStartVideoSuccessed(" + mPointer + ", " + mDeviceId + ", " + sessionId + ", -1)" ), coreCalls( "OnStartVideoSuccessed" ) );
    // the session comes back after the app was away; it had not been suspended
    mRouter.onSessionResumed( CastContext.getSharedInstance( ).getSessionManager( ).getCurrentCastSession( ), false );
    assertEquals( Collections.singletonList( "OnResumeSessionCompleted(" + mPointer + ", " + sessionId + ", " + mDeviceId + ", true)" ), coreCalls( "OnResumeSessionCompleted" ) );
    MediaInfo media = CastContext.getSharedInstance( ).getSessionManager( ).getCurrentCastSession( ).getRemoteMediaClient( ).getMediaInfo( );
    assertEquals( "https://cdn.example/film.mp4", media.getContentId( ) );
    assertEquals( "video/mp4", media.getContentType( ) );
    assertEquals( "Film", media.getMetadata( ).getString( MediaMetadata.KEY_TITLE ) );
    assertEquals( "https://cdn.example/poster.jpg", media.getMetadata( ).getImages( ).get( 0 ).getUrl( ).toString( ) );

    String playing = "OnVideoPlayerStateUpdated(" + mPointer + ", " + mDeviceId + ", " + MediaStatus.PLAYER_STATE_PLAYING + ")";
    String paused = "OnVideoPlayerStateUpdated(" + mPointer + ", " + mDeviceId + ", " + MediaStatus.PLAYER_STATE_PAUSED + ")";
    // Resuming a video that is already playing returns false. Pause and resume then each cause one
    // state report, giving playing, paused, playing.
    assertFalse( mRouter.ResumeVideo( ) );
    assertTrue( mRouter.PauseVideo( ) );
    idle( );
    assertTrue( mRouter.ResumeVideo( ) );
    idle( );
    assertEquals( Arrays.asList( playing, paused, playing ), coreCalls( "OnVideoPlayerStateUpdated" ) );

    mRouter.SetVolume( 0.35 );
    idle( );
    // The volume is read back within 1e-9, and the change is reported to the core as a route
    // change.
    assertEquals( 0.35, mRouter.GetVolume( ), 1e-9 );
    assertEquals( "OnRouteChanged(" + mPointer + ", " + mDeviceId + ", Chromecast, 0)", coreCalls( "OnRouteChanged" ).get( 0 ) );

    // After stop, UpdateStatus reports the state once more, and the last report is idle.
    assertTrue( mRouter.StopVideo( ) );
    idle( );
    mRouter.UpdateStatus( );
    List<String> states = coreCalls( "OnVideoPlayerStateUpdated" );
    assertTrue( states.get( states.size( ) - 1 ).endsWith( ", " + MediaStatus.PLAYER_STATE_IDLE + ")" ) );
  }

  @Test
  public void playVideoFailures( )
  {
    // An unknown device id yields no start report of either kind and leaves no device selected.
    activeRouter( ).PlayVideo( "no-such-device", "https://cdn.example/film.mp4", "video/mp4", "Film", null, 0 );
    idle( );
    assertTrue( coreCalls( "OnStartVideoSuccessed" ).isEmpty( ) && coreCalls( "OnStartVideoFailed" ).isEmpty( ) );
    assertEquals( "", mRouter.GetCastDeviceId( ) );

    // the device refuses a video without a URL
    mRouter.PlayVideo( mDeviceId, "", "video/mp4", "Film", null, 0 );
    // The empty URL reaches the device and comes back as exactly one OnStartVideoFailed.
    idle( );
    assertEquals( Collections.singletonList( "OnStartVideoFailed(" + mPointer + ", " + mDeviceId + ")" ), coreCalls( "OnStartVideoFailed" ) );
  }

  @Test
  public void castingHidesAndBlocksTheRemoteControlNotification( )
  {
    activeRouter( ).PlayVideo( mDeviceId, "https://cdn.example/film.mp4", "video/mp4", "Film", null, 0 );
    idle( );
    // Starting a cast blocks the notification and stops its service.
    assertFalse( RemoteControlAudioService.GetIsCanShowNotification( ) );
    assertEquals( RemoteControlAudioService.class.getName( ), shadowOf( mApp ).getNextStoppedService( ).getComponent( ).getClassName( ) );

    mRouter.StopActiveSession( );
    idle( );
    assertTrue( RemoteControlAudioService.GetIsCanShowNotification( ) );
    Intent shown = shadowOf( mApp ).getNextStartedService( );
    assertEquals( RemoteControlAudioService.class.getName( ), shown.getComponent( ).getClassName( ) );
    // With a default of true, this passes only if the extra is set to false, so the service is
    // told to show playing.
    assertFalse( shown.getBooleanExtra( RemoteControlAudioService.EXTRA_IS_PAUSED, true ) );
  }

  @Test
  public void remoteControlNotificationShowsPlayingOrPaused( )
  {
    NotificationManager notifications = (NotificationManager) mApp.getSystemService( Context.NOTIFICATION_SERVICE );
    MainActivity.showRemoteControlNotification( true );
    // startCommand(0, 1) passes flags 0 and start id 1 along with the intent that MainActivity
    // started.
    ServiceController<RemoteControlAudioService> service = Robolectric.buildService( RemoteControlAudioService.class, shadowOf( mApp ).getNextStartedService( ) ).create( ).startCommand( 0, 1 );
    // The paused state shows the Paused text.
    assertEquals( "Paused", shadowOf( notifications ).getAllNotifications( ).get( 0 ).extras.getString( android.app.Notification.EXTRA_TEXT ) );

    MainActivity.hideRemoteControlNotification( );
    assertEquals( RemoteControlAudioService.class.getName( ), shadowOf( mApp ).getNextStoppedService( ).getComponent( ).getClassName( ) );
    service.destroy( );
    // Destroying the stopped service cancels its notification.
    assertTrue( shadowOf( notifications ).getAllNotifications( ).isEmpty( ) );

    RemoteControlAudioService.SetIsCanShowNotification( false );
    MainActivity.showRemoteControlNotification( false );
    Robolectric.buildService( RemoteControlAudioService.class, shadowOf( mApp ).getNextStartedService( ) ).create( ).startCommand( 0, 2 );
    // With the flag off, a start posts nothing.
    assertTrue( shadowOf( notifications ).getAllNotifications( ).isEmpty( ) );
  }

  @Test
  public void notificationActionsReachTheCore( )
  {
    activeRouter( ).PlayVideo( mDeviceId, "https://cdn.example/film.mp4", "video/mp4", "Film", null, 0 );
    idle( );
    // setPackage makes each broadcast explicit to this app, where the receiver is declared.
    mApp.sendBroadcast( new Intent( ChromecastMediaIntentReceiver.ACTION_TOGGLE_PLAYBACK ).setPackage( mApp.getPackageName( ) ) );
    mApp.sendBroadcast( new Intent( ChromecastMediaIntentReceiver.ACTION_STOP_CASTING ).setPackage( mApp.getPackageName( ) ) );
    idle( );
    assertEquals( Arrays.asList( "OnNativeActionTogglePlayback(" + mPointer + ", " + mDeviceId + ")", "OnNativeActionStopCasting(" + mPointer + ", " + mDeviceId + ")" ), NativeCore.calls( "OnNativeAction" ) );

    // Destroy clears the receiver's router, so the third broadcast adds no call and the count
    // stays 2.
    mRouter.Destroy( );
    mApp.sendBroadcast( new Intent( ChromecastMediaIntentReceiver.ACTION_TOGGLE_PLAYBACK ).setPackage( mApp.getPackageName( ) ) );
    idle( );
    assertEquals( 2, NativeCore.calls( "OnNativeAction" ).size( ) );
  }
}
