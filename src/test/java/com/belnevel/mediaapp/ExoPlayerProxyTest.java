/*
 * Runs ExoPlayerProxy in MainActivity on one second of generated silence and follows the player
 * through an AnalyticsListener that records state, play-when-ready and repeat-mode changes as
 * text. idleUntil advances the main looper until an expected event appears, so each step waits for
 * the player's answer before checking positions, the duration or the stop callback.
 */
package com.belnevel.mediaapp;

import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerProxyTest
{
  /**
   * Copy-on-write, so the listener can add events while idleUntil reads the list.
   */
  private final List<String> mEvents = new CopyOnWriteArrayList<>( );
  private final AnalyticsListener mListener = new AnalyticsListener( )
  {
    @Override
    public void onPlaybackStateChanged( EventTime eventTime, int state )
    {
      mEvents.add( "state " + state );
    }

    @Override
    public void onPlayWhenReadyChanged( EventTime eventTime, boolean playWhenReady, int reason )
    {
      mEvents.add( "playWhenReady " + playWhenReady );
    }

    @Override
    public void onRepeatModeChanged( EventTime eventTime, int repeatMode )
    {
      mEvents.add( "repeat " + repeatMode );
    }
  };

  // one second of 8 kHz 16-bit mono silence
  private static File wav( ) throws Exception
  {
    // 16000 bytes are 8000 samples of 2 bytes each, which is one second at 8 kHz.
    int dataSize = 16000;
    ByteBuffer wav = ByteBuffer.allocate( 44 + dataSize ).order( ByteOrder.LITTLE_ENDIAN );
    // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes plus
    // the data.
    wav.put( "RIFF".getBytes( ) ).putInt( 36 + dataSize ).put( "WAVEfmt ".getBytes( ) ).putInt( 16 );
    // PCM format 1, one channel, 8000 Hz, 16000 bytes per second, 2-byte frames and 16 bits per
    // sample.
    wav.putShort( (short) 1 ).putShort( (short) 1 ).putInt( 8000 ).putInt( 16000 ).putShort( (short) 2 ).putShort( (short) 16 );
    wav.put( "data".getBytes( ) ).putInt( dataSize );
    File file = new File( RuntimeEnvironment.getApplication( ).getCacheDir( ), "silence.wav" );
    try( FileOutputStream out = new FileOutputStream( file ) )
    {
      out.write( wav.array( ) );
    }
    return file;
  }

  private void idleUntil( String event ) throws InterruptedException
  {
    // Runs at most 500 rounds of 10 ms looper time plus 5 ms real sleep, which gives the player's
    // own thread time to post. The assert then prints the events that were seen.
    for( int i = 0; i < 500 && !mEvents.contains( event ); i++ )
    {
      shadowOf( Looper.getMainLooper( ) ).idleFor( Duration.ofMillis( 10 ) );
      Thread.sleep( 5 );
    }
    assertTrue( mEvents.toString( ), mEvents.contains( event ) );
  }

  @Test
  public void playsPausesSeeksLoopsAndStops( ) throws Exception
  {
    ExoPlayerProxy proxy = new ExoPlayerProxy( Robolectric.buildActivity( MainActivity.class ).setup( ).get( ), mListener, true );
    // nothing prepared: the duration is unknown
    proxy.SetDurationThreadUnsafe( );
    assertEquals( -1, proxy.GetDuration( ) );
    // Widevine JSON is refused where Widevine is missing
    assertFalse( proxy.SetMediaItemAndPrepare( "{\"src\":\"https://cdn.example/film.mpd\",\"license_server\":\"https://drm.example/license\"}" ) );
    // text that is not JSON is the URL
    assertTrue( proxy.SetMediaItemAndPrepare( wav( ).getPath( ) ) );
    idleUntil( "state " + Player.STATE_READY );
    // Even once ready, the duration stays -1 until SetDurationThreadUnsafe copies it; for this
    // file it is 1000 ms.
    assertEquals( -1, proxy.GetDuration( ) );
    proxy.SetDurationThreadUnsafe( );
    assertEquals( 1000, proxy.GetDuration( ) );

    proxy.Play( 200 );
    idleUntil( "playWhenReady true" );
    // Play(200) starts from 200 ms.
    assertEquals( 200, proxy.GetCurrentPosition( ) );
    proxy.SeekTo( 500 );
    shadowOf( Looper.getMainLooper( ) ).idle( );
    assertEquals( 500, proxy.GetCurrentPosition( ) );

    proxy.Pause( );
    idleUntil( "playWhenReady false" );
    // Clearing makes the next wait require a new true, not the one left from Play.
    mEvents.clear( );
    proxy.Unpause( );
    idleUntil( "playWhenReady true" );
    proxy.SetIsLooped( true );
    idleUntil( "repeat " + Player.REPEAT_MODE_ALL );

    // An array lets the anonymous Runnable set the flag.
    final boolean[] disposed = { false };
    proxy.Stop( new Runnable( )
    {
      @Override
      public void run( )
      {
        disposed[ 0 ] = true;
      }
    }, mListener );
    // the dispose runnable runs only once the player is released
    shadowOf( Looper.getMainLooper( ) ).idle( );
    assertTrue( disposed[ 0 ] );
  }
}
