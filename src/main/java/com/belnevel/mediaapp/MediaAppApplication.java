/*
 * Sets up the native MediaApp library once in the main process, forwards memory-pressure callbacks
 * to it as JSON, and holds a Google Analytics tracker with helpers that build screen and event
 * hits. onCreate checks the current process name, and only when it equals PACKAGE_ID does it do
 * the following: measure the screen, ask MediaDrm whether the scheme named by WIDEVINE_DRM_SCHEME
 * is supported, call NativeOnCreate and initialize Firebase. AppMetrica and its push module are
 * activated in every process. The tracker lives in static fields that analyticsInit fills once,
 * and each send helper returns silently until then. The static initializer loads the native
 * library before any native method can be called.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAppApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{
  //--------------------------------------------------------------------------------------------------
  public native void NativeOnCreate( int iScreenWidth, int iScreenHeight,
                                     String sPackageID, String sBuildID, AssetManager am,
                                     boolean bDRMEnabled
                                   );
  //--------------------------------------------------------------------------------------------------
  public native void NativeOnTrimMemory( String sTrimMemoryDesc );

  /**
   * Shared by every instance through static fields; both stay null until analyticsInit runs, and
   * the getters return whatever is stored, null included.
   */
  private static GoogleAnalytics mAnalytics = null;
  private static Tracker         mAnalyticsTracker = null;

  //------------------------------------------------------------------------------------------------
  public static GoogleAnalytics getAnalytics() {
      return ( mAnalytics );
  }

  //------------------------------------------------------------------------------------------------
  public static Tracker getAnalyticsTracker() {
      return ( mAnalyticsTracker );
  }

  //--------------------------------------------------------------------------------------------------
  private static final String LOG_TAG = "SymphonyJava";
  private static final String PACKAGE_ID = "by.telvolin.tv_stb";

  /**
   * Turns a name and message pair into a Java exception so Crashlytics records it with a stack
   * trace: the matching exception is thrown and caught at once, then passed to recordException. A
   * name matching neither constant throws nothing, so nothing is recorded. A null name makes
   * compareTo throw NullPointerException, which the same catch records instead.
   */
  public void sendExceptionToCrashlytics( String sExceptionName, String sExceptionMessage )
  {
    try
    {
      if( sExceptionName.compareTo( NO_OPENGL_CONTEXT_EXCEPTION ) == 0 )
      {
          throw new NoOpenGLContextException( sExceptionMessage );
      }
      else if( sExceptionName.compareTo( NO_OPENGL_SURFACE_EXCEPTION ) == 0 )
      {
          throw new NoOpenGLSurfaceException( sExceptionMessage );
      }
    }
    catch( Exception e )
    {
      Log.d( LOG_TAG, "catch( SmotreshkaTestException e )" );
      FirebaseCrashlytics
      .getInstance()
      .recordException( e );
    }
  }

  @Override
  public void onConfigurationChanged( Configuration newConfig )
  {
    super.onConfigurationChanged( newConfig );
  }

  /**
   * Native setup happens before super.onCreate, and other processes of the app skip it entirely.
   * The AppMetrica activation after super.onCreate runs in every process, whatever the
   * process-name check decided.
   */
  @Override
  public void onCreate()
  {
    // Register custom Activity Life-Cycle callbacks
    this.registerActivityLifecycleCallbacks( this );

    // get process name
    String sCurrentProcessName = getCurrentProcessName( getApplicationContext() );

    // native initialization only in the main application process
    if( PACKAGE_ID.equals( sCurrentProcessName ) )
    {

      // Stays false below KITKAT or when the scheme is unsupported; passed to NativeOnCreate
      // unchanged.
      boolean bDRMEnabled = false;


      // get the size of the screen
      int iScreenWidth = 0;
      int iScreenHeight = 0;
      // getDefaultDisplay reports the area available to apps, so the width and height can be
      // smaller than the physical panel when system bars take space.
      WindowManager wm = ( WindowManager ) getSystemService( Context.WINDOW_SERVICE );
      Display display = wm.getDefaultDisplay( );
      // Below HONEYCOMB_MR2 only the Display getters exist; from then on getSize is used instead.
      if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 )
      {
          iScreenWidth = display.getWidth( );
          iScreenHeight = display.getHeight( );
      }
      else
      {
          Point size = new Point( );
          display.getSize( size );
          iScreenWidth = size.x;
          iScreenHeight = size.y;
      }

      // DRM
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
      {
        // Util.getDrmUuid maps the scheme name to its UUID, and isCryptoSchemeSupported asks the
        // platform whether a DRM plugin for that UUID exists.
        UUID uuid = Util.getDrmUuid( WIDEVINE_DRM_SCHEME );
        boolean isWVDrmSchemeSupported = MediaDrm.isCryptoSchemeSupported( uuid );
        if( isWVDrmSchemeSupported )
        {
          bDRMEnabled = true;
        }
      }

      // call NativeOnCreate only for main application process
      NativeOnCreate( iScreenWidth, iScreenHeight, PACKAGE_ID, Build.DISPLAY, getAssets(), bDRMEnabled );

      FirebaseApp.initializeApp( this );
    }

    super.onCreate();

    // initialize the AppMetrica SDK
    YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
    // Initializing the AppMetrica SDK.
    YandexMetrica.activate( getApplicationContext(), config);
    // Automatic tracking of user activity.
    YandexMetrica.enableActivityAutoTracking(this);
    YandexMetricaPush.init(getApplicationContext());
  }

  /**
   * Finds this process's name by matching its pid in the running-process list. Returns null when
   * the ActivityManager or the list is unavailable or no entry matches; a null result fails the
   * PACKAGE_ID check in onCreate, so native setup is skipped.
   */
  private static String getCurrentProcessName(Context context)
  {
      int pid = android.os.Process.myPid();
      ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
      if (manager == null) {
          return null;
      }
      List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
      if (processInfoList == null) {
          return null;
      }
      for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
          if (processInfo.pid == pid) {
              return processInfo.processName;
          }
      }
      return null;
  }

  // -----------------------------
  // Custom Activity Life-Cycle methods
  @Override
  public void onActivityCreated( Activity activity, Bundle savedInstanceState ){}
  /**
   * Every lifecycle callback here has an empty body, so the registration in onCreate only makes
   * these no-op calls happen.
   */
  @Override
  public void onActivityStarted( Activity activity ){}
  @Override
  public void onActivityResumed( Activity activity ){}
  @Override
  public void onActivityPaused( Activity activity ){}
  @Override
  public void onActivityStopped( Activity activity ){}
  @Override
  public void onActivitySaveInstanceState( Activity activity, Bundle outState ){}
  @Override
  public void onActivityDestroyed( Activity activity ){}

  @Override
  public void onLowMemory()
  {
    Log.w( LOG_TAG, "MediaAppApplication->onLowMemory( )" );
    super.onLowMemory();
  }

  /**
   * Android calls onTerminate only in emulated process environments, not on production devices, so
   * the unregister here is not a cleanup step to rely on.
   */
  @Override
  public void onTerminate()
  {
    Log.w( LOG_TAG, "MediaAppApplication->onTerminate( )" );
    unregisterActivityLifecycleCallbacks( this );
    super.onTerminate();
  }

  /**
   * Packs the trim level, its symbolic name and the current system memory figures into one JSON
   * string for NativeOnTrimMemory. For example, level 10 (TRIM_MEMORY_RUNNING_LOW) yields
   * {"level":10,"levelString":"TRIM_MEMORY_RUNNING_LOW","totalMem":…,"availMem":…,"threshold":…,"lowMemory":false}.
   */
  @Override
  public void onTrimMemory( int level )
  {
    // collect memory info
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo( );
    ActivityManager activityManager = ( ActivityManager ) getSystemService( Context.ACTIVITY_SERVICE );
    // If the service is unavailable, memInfo keeps its default zero and false fields, and those
    // values are sent.
    if( activityManager != null )
    {
      activityManager.getMemoryInfo( memInfo );
    }

    String sLevelString = "UNKNOWN";
    switch( level )
    {
      case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
      {
        sLevelString = "TRIM_MEMORY_COMPLETE";
        break;
      }
      case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
      {
        sLevelString = "TRIM_MEMORY_MODERATE";
        break;
      }
      // Levels not listed keep "UNKNOWN".
      case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
      {
        sLevelString = "TRIM_MEMORY_UI_HIDDEN";
        break;
      }
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
      {
        sLevelString = "TRIM_MEMORY_RUNNING_MODERATE";
        break;
      }
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
      {
        sLevelString = "TRIM_MEMORY_RUNNING_LOW";
        break;
      }
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
      {
        sLevelString = "TRIM_MEMORY_RUNNING_CRITICAL";
        break;
      }
      case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
      {
        sLevelString = "TRIM_MEMORY_BACKGROUND";
        break;
      }
    }

    // pass memory info
    JSONObject jsonLevelObject = new JSONObject( );
    // Set only after all six puts succeed, so a JSONException skips the native call instead of
    // sending a partial object.
    boolean bOK = false;
    try
    {
      jsonLevelObject.put( "level", level );
      jsonLevelObject.put( "levelString", sLevelString );
      jsonLevelObject.put( "totalMem", memInfo.totalMem );
      jsonLevelObject.put( "availMem", memInfo.availMem );
      jsonLevelObject.put( "threshold", memInfo.threshold );
      jsonLevelObject.put( "lowMemory", memInfo.lowMemory );
      bOK = true;
    }
    catch( JSONException ex )
    {
    }

    if( bOK )
    {
      NativeOnTrimMemory( jsonLevelObject.toString() );
    }

    // if needed print into log
    Log.w( LOG_TAG, "MediaAppApplication->onTrimMemory( )" );

    super.onTrimMemory( level );
  }

  //////
  public void analyticsInit( String sTrackingID, int iSampleRate )
  {
      // Runs once: when both static fields are already set it returns, so later calls with another
      // tracking ID or sample rate are ignored. Otherwise it takes the library singleton, turns on
      // automatic activity reports and dispatches queued hits every 30 seconds. It then creates a
      // tracker that reports uncaught exceptions, collects the advertising ID and samples
      // iSampleRate percent of clients.
      if ( ( mAnalytics != null ) &&
           ( mAnalyticsTracker != null ) )
      {
        return;
      }

      // Obtain reference to the shared AnalyticsSingleton object.
      mAnalytics = GoogleAnalytics.getInstance( this );
      mAnalytics.enableAutoActivityReports( this );
      mAnalytics.setLocalDispatchPeriod( 30 );
      mAnalyticsTracker = mAnalytics.newTracker(sTrackingID);
      mAnalyticsTracker.enableExceptionReporting(true);
      mAnalyticsTracker.enableAdvertisingIdCollection(true);
      mAnalyticsTracker.setSampleRate( iSampleRate );
  }

  //------------------------------------------------------------------------------------------------
  public void analyticsSetParameter( String sKey, String sValue )
  {
      // Sets a field on the tracker so every later hit it sends carries it; does nothing before
      // analyticsInit.
      if ( mAnalyticsTracker == null )
      {
          return;
      }

      mAnalyticsTracker.set( sKey, sValue );
  }

  //------------------------------------------------------------------------------------------------
  public void analyticsRestartSession( Map<Integer, String> oDimensions, Map<Integer, String> oMetrics, String sScreenName )
  {
      // Same as analyticsSendScreenHit, except setNewSession marks this screen view as the start
      // of a new session.
      if ( mAnalyticsTracker == null )
      {
          return;
      }

      // Stored on the tracker, so the screen name also applies to later hits until it is changed.
      mAnalyticsTracker.setScreenName( sScreenName );

      // Send custom screen hit, specifying custom dimension and metric values.
      HitBuilders.ScreenViewBuilder oHitBuilder = new HitBuilders.ScreenViewBuilder( );

      analyticsSetDimensionsAndMetrics( oDimensions, oMetrics, oHitBuilder );

      oHitBuilder.setNewSession();

      mAnalyticsTracker.send( oHitBuilder.build( ) );
  }

  //------------------------------------------------------------------------------------------------
  public void analyticsSendScreenHit( Map<Integer,String> oDimensions, Map<Integer,String> oMetrics, String sScreenName )
  {

      // Sends one screen-view hit with the given custom dimensions and metrics; either map may be
      // null.
      if ( mAnalyticsTracker == null )
      {
          return;
      }

      mAnalyticsTracker.setScreenName( sScreenName );

      //-- Send custom screen hit, specifying custom dimension and metric values.
      HitBuilders.ScreenViewBuilder oHitBuilder = new HitBuilders.ScreenViewBuilder( );

      analyticsSetDimensionsAndMetrics( oDimensions, oMetrics, oHitBuilder );

      mAnalyticsTracker.send( oHitBuilder.build( ) );
  }

  //------------------------------------------------------------------------------------------------
  public void analyticsSendEvent( Map<Integer,String> oDimensions, Map<Integer,String> oMetrics, String sCategory, String sAction, String sLabel, int iValue )
  {
      // Dimensions and metrics are applied first, then category, action, label and value. The hit
      // is silently dropped before analyticsInit.
      if ( mAnalyticsTracker == null )
      {
          return;
      }

      //-- Build and send an Event with custom dimensions and metrics
      HitBuilders.EventBuilder oHitBuilder = new HitBuilders.EventBuilder( );

      analyticsSetDimensionsAndMetrics( oDimensions, oMetrics, oHitBuilder );

      oHitBuilder.setCategory( sCategory );
      oHitBuilder.setAction( sAction );
      oHitBuilder.setLabel( sLabel );
      oHitBuilder.setValue( iValue );

      mAnalyticsTracker.send( oHitBuilder.build( ) );
  }

  //------------------------------------------------------------------------------------------------
  private void analyticsSetDimensionsAndMetrics( Map<Integer,String> oDimensions, Map<Integer,String> oMetrics, HitBuilders.ScreenViewBuilder oHitBuilder )
  {
      // Copies each map entry onto the builder, using the key as the custom dimension or metric
      // index. Metric values arrive as strings and are parsed to float, so "12.5" becomes 12.5f. A
      // value like "n/a", or a null value, throws inside the try and is skipped, and the other
      // entries are still applied.
      if ( oDimensions != null )
      {
          for (Map.Entry<Integer,String> oEntry : oDimensions.entrySet()) 
          {
              oHitBuilder.setCustomDimension( oEntry.getKey(), oEntry.getValue() );
          }
      }

      if ( oMetrics != null )
      {
          for (Map.Entry<Integer,String> oEntry : oMetrics.entrySet()) 
          {
            try
            {
              float fValue = Float.parseFloat( oEntry.getValue( ) );
              oHitBuilder.setCustomMetric( oEntry.getKey(), fValue );
            } 
            catch( Exception e ) 
            {
              // keep from app crash (if something wrong with parsing)
            }   
          }


      }
  }

  //------------------------------------------------------------------------------------------------
  private void analyticsSetDimensionsAndMetrics( Map<Integer,String> oDimensions, Map<Integer,String> oMetrics, HitBuilders.EventBuilder oHitBuilder )
  {
      // Same logic as the screen-view overload; a second copy exists because EventBuilder and
      // ScreenViewBuilder are separate parameter types here.
      if ( oDimensions != null )
      {
          for (Map.Entry<Integer,String> oEntry : oDimensions.entrySet())
          {
              oHitBuilder.setCustomDimension( oEntry.getKey(), oEntry.getValue() );
          }
      }

      if ( oMetrics != null )
      {
          for (Map.Entry<Integer,String> oEntry : oMetrics.entrySet())
          {
              try 
              {
                float fValue = Float.parseFloat( oEntry.getValue( ) );
                oHitBuilder.setCustomMetric( oEntry.getKey(), fValue );
              } 
              catch( Exception e ) 
              {
                // keep from app crash (if something wrong with parsing)
              }              
          }
      }
  }

  //--------
  class NoOpenGLContextException extends Exception
  {
      NoOpenGLContextException()
      {
          super();
      }

      NoOpenGLContextException( String sMessage )
      {
          super( sMessage );
      }
  }

  /**
   * Like NoOpenGLContextException, it is thrown and caught only inside sendExceptionToCrashlytics,
   * so Crashlytics records it under this type.
   */
  class NoOpenGLSurfaceException extends Exception
  {
      NoOpenGLSurfaceException()
      {
          super();
      }

      NoOpenGLSurfaceException( String sMessage )
      {
          super( sMessage );
      }
  }

  /**
   * Compared with sExceptionName by exact, case-sensitive compareTo.
   */
  private static final String NO_OPENGL_CONTEXT_EXCEPTION = "NoOpenGLContext";
  private static final String NO_OPENGL_SURFACE_EXCEPTION = "NoOpenGLSurface";

  /**
   * Scheme name passed to Util.getDrmUuid in onCreate to get the UUID that is checked with
   * MediaDrm.
   */
  private static final String WIDEVINE_DRM_SCHEME = "widevine";
  /**
   * Runs when the class is initialized, before onCreate, so the native methods declared above are
   * bound before their first call.
   */
  static
  {
    // native library from JNI section
    System.loadLibrary( "MediaApp" );
  }
}
