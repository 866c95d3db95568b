package com.belnevel.mediaapp;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the native core's stand-in received in this test: one logged line per call, such as
 * "OnStartVideoFailed(7, dev)".
 */
final class NativeCore
{
  static List<String> calls( String prefix )
  {
    List<String> calls = new ArrayList<>( );
    for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "MediaAppCore" ) )
    {
      if( item.msg.startsWith( prefix ) )
      {
        calls.add( item.msg );
      }
    }
    return calls;
  }

  // Runs the core's calls on a thread of their own, as the core does, while the main looper runs.
  static void runOffUiThread( final Runnable calls ) throws InterruptedException
  {
    final Throwable[] failure = new Throwable[ 1 ];
    Thread thread = new Thread( new Runnable( )
    {
      @Override
      public void run( )
      {
        try
        {
          calls.run( );
        }
        catch( Throwable t )
        {
          failure[ 0 ] = t;
        }
      }
    } );
    thread.start( );
    while( thread.isAlive( ) )
    {
      shadowOf( Looper.getMainLooper( ) ).idle( );
      thread.join( 5 );
    }
    shadowOf( Looper.getMainLooper( ) ).idle( );
    if( failure[ 0 ] != null )
    {
      throw new AssertionError( failure[ 0 ] );
    }
  }
}
