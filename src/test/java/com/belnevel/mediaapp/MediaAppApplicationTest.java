/*
 * Runs MediaAppApplication under Robolectric and checks what reaches its neighbours: the native
 * core (read back from the log through NativeCore.calls), Firebase, the AppMetrica and Google
 * Analytics log lines, Cast, and the files Crashlytics writes. Every test reads the shared
 * ShadowLog. A check therefore either looks for one known message or clears the log before each
 * step, as the memory test does, so that the first matching line belongs to that step.
 */
package com.belnevel.mediaapp;

import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaAppApplicationTest
{
  /**
   * The application Robolectric created from the manifest for this test. The first test relies on
   * its onCreate having run before any test code does.
   */
  private final MediaAppApplication mApp = (MediaAppApplication) RuntimeEnvironment.getApplication( );

  @Test
  public void startReachesTheCoreFirebaseAppMetricaAndCast( )
  {
    // The core receives each call as one logged line, so a count of one shows that onCreate
    // reached it exactly once.
    List<String> onCreate = NativeCore.calls( "NativeOnCreate(" );
    assertEquals( 1, onCreate.size( ) );
    // screen size, package id, build id, assets, DRM off (no Widevine here)
    assertTrue( onCreate.get( 0 ), onCreate.get( 0 ).matches( "NativeOnCreate\\(320, 470, by\\.telvolin\\.tv_stb, .*, object, false\\)" ) );
    assertNotNull( FirebaseApp.getInstance( ) );

    // The activity is found as Android finds it, from the manifest's launcher entry, so this fails
    // if MainActivity stops being the launcher. setup() then drives it through create, start and
    // resume.
    Intent launch = mApp.getPackageManager( ).getLaunchIntentForPackage( mApp.getPackageName( ) );
    assertEquals( MainActivity.class.getName( ), launch.getComponent( ).getClassName( ) );
    Robolectric.buildActivity( MainActivity.class, launch ).setup( );
    // The two AppMetrica lines show activation with the key exactly as written, then a resume that
    // names the activity class.
    assertTrue( logged( "AppMetrica", "activate YOUR_APPMETRICA_API_KEY" ) );
    assertTrue( logged( "AppMetrica", "resumed " + MainActivity.class.getName( ) ) );
    // The shared CastContext is null until getSharedInstance(Context) has run, so a non-null value
    // shows that start-up asked for it.
    assertNotNull( CastContext.getSharedInstance( ) );
  }

  @Test
  public void trimMemoryLevelsAreNamedForTheCore( ) throws Exception
  {
    // Levels 20, 5 and 80 have names. Level 7 is expected to come out as UNKNOWN.
    Map<Integer, String> names = new HashMap<>( );
    names.put( 20, "TRIM_MEMORY_UI_HIDDEN" );
    names.put( 5, "TRIM_MEMORY_RUNNING_MODERATE" );
    names.put( 80, "TRIM_MEMORY_COMPLETE" );
    names.put( 7, "UNKNOWN" );
    for( Map.Entry<Integer, String> level : names.entrySet( ) )
    {
      // The log is cleared for each level so that get(0) below is this level's call. Without the
      // clear, every round would read the first round's line.
      ShadowLog.clear( );
      mApp.onTrimMemory( level.getKey( ) );
      String call = NativeCore.calls( "NativeOnTrimMemory(" ).get( 0 );
      // The argument is a JSON object. For NativeOnTrimMemory({...}), the substring drops the
      // prefix and the final parenthesis, leaving {...}.
      JSONObject json = new JSONObject( call.substring( "NativeOnTrimMemory(".length( ), call.length( ) - 1 ) );
      assertEquals( (int) level.getKey( ), json.getInt( "level" ) );
      assertEquals( level.getValue( ), json.getString( "levelString" ) );
      // Only the presence of the four memory figures is checked, not their values.
      assertTrue( json.has( "totalMem" ) && json.has( "availMem" ) && json.has( "threshold" ) && json.has( "lowMemory" ) );
    }
  }

  @Test
  public void knownExceptionNamesReachCrashlytics( ) throws Exception
  {
    // Nanosecond suffixes make each message unique, so a match cannot come from any other event.
    String unknown = "unknown-" + System.nanoTime( );
    String context = "no context " + System.nanoTime( );
    String surface = "no surface " + System.nanoTime( );
    // An unknown name is expected to produce no event. Each of the two known names maps to a
    // nested exception class of MediaAppApplication.
    mApp.sendExceptionToCrashlytics( "SomethingElse", unknown );
    mApp.sendExceptionToCrashlytics( "NoOpenGLContext", context );
    mApp.sendExceptionToCrashlytics( "NoOpenGLSurface", surface );

    // Crashlytics writes each non-fatal event to its files, one after another, in the background.
    File crashlyticsFiles = FirebaseApp.getInstance( ).getApplicationContext( ).getFilesDir( );
    String events = "";
    // Polls every 20 ms for at most 500 rounds, about ten seconds, and stops once the last message
    // sent appears. Since events are written in order, seeing it means the earlier ones are
    // already there.
    for( int i = 0; i < 500 && !events.contains( surface ); i++ )
    {
      Thread.sleep( 20 );
      events = crashlyticsEvents( crashlyticsFiles );
    }
    assertTrue( events.contains( "MediaAppApplication$NoOpenGLContextException" ) && events.contains( context ) );
    assertTrue( events.contains( "MediaAppApplication$NoOpenGLSurfaceException" ) && events.contains( surface ) );
    // This is checked only after the later events have arrived, so an absent unknown event was not
    // merely late.
    assertFalse( events.contains( unknown ) );
  }

  @Test
  public void analyticsSendsHitsOnlyAfterInit( )
  {
    // Dimension 1 and metric 2 are valid. Metric 1, "abc", is not a number and is expected to be
    // left out of the hit.
    Map<Integer, String> dimensions = new HashMap<>( );
    dimensions.put( 1, "premium" );
    Map<Integer, String> metrics = new HashMap<>( );
    metrics.put( 1, "abc" );
    metrics.put( 2, "12.5" );

    // Every call before analyticsInit is expected to send nothing, which is why the
    // GoogleAnalytics log is still empty.
    mApp.analyticsSetParameter( "&uid", "u1" );
    mApp.analyticsRestartSession( dimensions, metrics, "Home" );
    mApp.analyticsSendScreenHit( dimensions, metrics, "Home" );
    mApp.analyticsSendEvent( dimensions, metrics, "player", "play", "film", 3 );
    assertTrue( ShadowLog.getLogsForTag( "GoogleAnalytics" ).isEmpty( ) );

    // After init, the event carries the tracker's id as &tid, the event fields, and the custom
    // dimension and metric as &cd1 and &cm2.
    mApp.analyticsInit( "UA-0000-1", 50 );
    mApp.analyticsSendEvent( dimensions, metrics, "player", "play", "film", 3 );
    String event = lastHit( );
    for( String field : new String[] { "&t=event", "&ec=player", "&ea=play", "&el=film", "&ev=3", "&cd1=premium", "&cm2=12.5", "&tid=UA-0000-1" } )
    {
      assertTrue( event, event.contains( field ) );
    }
    assertFalse( event, event.contains( "&cm1=" ) );

    mApp.analyticsRestartSession( null, null, "Home" );
    // Even with null maps, a session restart sends a screen view marked &sc=start.
    assertTrue( lastHit( ).contains( "&sc=start" ) && lastHit( ).contains( "&t=screenview" ) );
    mApp.analyticsSendEvent( null, null, "player", "pause", "film", 4 );
    // The next event keeps Home as &cd, which the tracker holds, but not &sc, which belonged to
    // the restart's own hit.
    assertTrue( lastHit( ).contains( "&cd=Home" ) && !lastHit( ).contains( "&sc=start" ) );
  }

  /**
   * Returns the message of the last GoogleAnalytics line, one per hit. It throws an index error if
   * no hit was sent.
   */
  private static String lastHit( )
  {
    List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag( "GoogleAnalytics" );
    return hits.get( hits.size( ) - 1 ).msg;
  }

  private static boolean logged( String tag, String message )
  {
    for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
    {
      // Only an exact match of the whole message counts.
      if( item.msg.equals( message ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads every file under dir, at any depth, whose name starts with "event". Their contents are
   * decoded as UTF-8 and joined with newlines, so the messages can be searched as text.
   */
  private static String crashlyticsEvents( File dir ) throws Exception
  {
    List<String> events = new ArrayList<>( );
    try( Stream<java.nio.file.Path> files = Files.walk( dir.toPath( ) ) )
    {
      for( java.nio.file.Path file : files.filter( p -> p.getFileName( ).toString( ).startsWith( "event" ) ).collect( Collectors.toList( ) ) )
      {
        events.add( new String( Files.readAllBytes( file ), "UTF-8" ) );
      }
    }
    return String.join( "\n", events );
  }
}
