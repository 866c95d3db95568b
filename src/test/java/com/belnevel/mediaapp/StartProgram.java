package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as Android would, with Robolectric as the host: the application from the
 * manifest, then the activity of its launcher entry. Prints what the native core's stand-in
 * received. Not a test: README.md names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram
{
  @Test
  @SuppressWarnings("unchecked")
  public void start( ) throws Exception
  {
    Application app = RuntimeEnvironment.getApplication( );
    Intent launch = app.getPackageManager( ).getLaunchIntentForPackage( app.getPackageName( ) );
    Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName( launch.getComponent( ).getClassName( ) );
    Robolectric.buildActivity( launcher, launch ).setup( );
    System.out.println( "started " + app.getClass( ).getName( ) + " and " + launcher.getName( ) );
    for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "MediaAppCore" ) )
    {
      System.out.println( "native core received: " + item.msg );
    }
  }
}
