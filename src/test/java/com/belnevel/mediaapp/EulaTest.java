/*
 * Shows the licence screen through MainActivity.showEula and checks that each answer reaches the
 * native core with the pointer the screen was shown for. Two tests run EulaActivity from the
 * intent that MainActivity started. The third adds Eula inline to the main layout and checks that
 * it is shown at most once and removed when answered.
 */
package com.belnevel.mediaapp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import by.telvolin.tv_stb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EulaTest
{
  private static final String LINK = "https://example.com/rules";
  private final MainActivity mMainActivity = Robolectric.buildActivity( MainActivity.class ).setup( ).get( );

  /**
   * showEula only starts the activity. The recorded intent then builds and sets up EulaActivity.
   */
  private EulaActivity showEulaActivity( long cppPointer, boolean isPhone, boolean alreadyAgreed )
  {
    mMainActivity.showEula( cppPointer, isPhone, alreadyAgreed, LINK );
    Intent intent = shadowOf( mMainActivity ).getNextStartedActivity( );
    return Robolectric.buildActivity( EulaActivity.class, intent ).setup( ).get( );
  }

  @Test
  public void agreeReachesTheCoreAndFinishes( )
  {
    // Pointer 41, not a phone, not yet agreed: both buttons and the header show, and the web view
    // loads the link.
    EulaActivity eula = showEulaActivity( 41, false, false );
    assertEquals( "Subscription rules", ( (TextView) eula.findViewById( R.id.com_tangible_games_eula_header_text ) ).getText( ).toString( ) );
    assertEquals( LINK, shadowOf( (WebView) eula.findViewById( R.id.com_tangible_games_eula_web_view ) ).getLastLoadedUrl( ) );
    Button agree = eula.findViewById( R.id.com_tangible_games_eula_agree_button );
    Button cancel = eula.findViewById( R.id.com_tangible_games_eula_cancel_button );
    assertEquals( "Agree", agree.getText( ).toString( ) );
    assertEquals( "Cancel", cancel.getText( ).toString( ) );

    agree.performClick( );
    assertEquals( Collections.singletonList( "onEulaAgreeNative(41)" ), NativeCore.calls( "onEula" ) );
    // Agreeing sends onEulaAgreeNative(41) and finishes the screen.
    assertTrue( eula.isFinishing( ) );
  }

  @Test
  public void alreadyAgreedOffersCloseOnly( )
  {
    // For a user who has already agreed, the Agree button is gone and the cancel button reads
    // Close, still answering as cancel.
    EulaActivity eula = showEulaActivity( 42, true, true );
    Button cancel = eula.findViewById( R.id.com_tangible_games_eula_cancel_button );
    assertEquals( View.GONE, eula.findViewById( R.id.com_tangible_games_eula_agree_button ).getVisibility( ) );
    assertEquals( "Close", cancel.getText( ).toString( ) );

    cancel.performClick( );
    assertEquals( Collections.singletonList( "onEulaCancelNative(42)" ), NativeCore.calls( "onEula" ) );
    assertTrue( eula.isFinishing( ) );
  }

  @Test
  public void inlineScreenIsAddedOnceAndRemovedOnHide( )
  {
    ViewGroup root = mMainActivity.getMainLayout( );
    Eula eula = new Eula( mMainActivity, mMainActivity );
    assertTrue( eula.show( root, new NativeEulaCallback( 43 ), false, false, LINK ) );
    assertEquals( 1, root.getChildCount( ) );
    // A second show while one is on screen returns false and adds nothing, so pointer 44 is never
    // answered.
    assertFalse( eula.show( root, new NativeEulaCallback( 44 ), true, true, LINK ) );
    assertEquals( 1, root.getChildCount( ) );

    root.findViewById( R.id.com_tangible_games_eula_cancel_button ).performClick( );
    assertEquals( Collections.singletonList( "onEulaCancelNative(43)" ), NativeCore.calls( "onEula" ) );
    assertEquals( 0, root.getChildCount( ) );
    // The inline screen removes its view without finishing the host activity.
    assertFalse( mMainActivity.isFinishing( ) );
  }
}
