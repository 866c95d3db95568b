/*
 * Drives PaymentCardInputWebView as the native core does, from a thread of its own through
 * NativeCore.runOffUiThread, and checks the WebView that the page adds to MainActivity's main
 * layout. The page is read back from the last loadData call and decoded from Base64, so the checks
 * see the HTML built from the values given. Keys go in through the view's own key listener, page
 * messages through the Android JavaScript interface, and the core's side is read from the log. The
 * test ends by fetching cookies, reloading with a new price, then hiding and destroying the page.
 */
package com.belnevel.mediaapp;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardInputWebViewTest
{
  /**
   * Built and set up at construction, so each test starts with MainActivity resumed and its main
   * layout ready.
   */
  private final MainActivity mMainActivity = Robolectric.buildActivity( MainActivity.class ).setup( ).get( );
  private PaymentCardInputWebView mPage;

  private String page( )
  {
    // The loadData body is Base64, so it is decoded before any text check. It reads whichever
    // WebView webView() finds at that moment.
    String data = shadowOf( webView( ) ).getLastLoadData( ).data;
    return new String( Base64.decode( data, Base64.DEFAULT ) );
  }

  private WebView webView( )
  {
    ViewGroup mainLayout = mMainActivity.getMainLayout( );
    // The page's WebView is taken to be the last child of the main layout, so this breaks if
    // anything is added after it.
    return (WebView) mainLayout.getChildAt( mainLayout.getChildCount( ) - 1 );
  }

  @Test
  public void pageIsBuiltShownMovedAndTalksToTheCore( ) throws Exception
  {
    // the core calls from a thread of its own
    NativeCore.runOffUiThread( new Runnable( )
    {
      @Override
      public void run( )
      {
        // The page is created at 10,20 with size 300 by 200. The asserts below expect the last
        // move's margins, 50 and 60, together with the size given here.
        mPage = new PaymentCardInputWebView( 77, mMainActivity, 10, 20, 300, 200 );
        mPage.show( );
        mPage.navigate( "Premium 'HD'", "month", "299", "shop<1>", "https://pay.example" );
        mPage.position( 0, 0, 100, 100 );
        mPage.setPosition( 50, 60 );
      }
    } );
    String page = page( );
    assertTrue( page, page.contains( "src=\"https://pay.example/builds/yandex_kassa_payment_by_card/?navigation=native\"" ) );
    // Text goes into single-quoted JavaScript strings, so ' becomes \' and < becomes \x3C. The
    // price 299 is written bare, as a number.
    assertTrue( page, page.contains( "title:'Premium \\'HD\\''" ) && page.contains( "price:299" ) && page.contains( "yaStoreId:'shop\\x3C1>'" ) );
    // only the payment frame's messages reach the core
    assertTrue( page, page.contains( "if (event.source !== document.getElementById('test').contentWindow) {\n          return;" ) );
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView( ).getLayoutParams( );
    assertEquals( 50, params.leftMargin );
    assertEquals( 60, params.topMargin );
    assertEquals( 300, params.width );
    assertEquals( 200, params.height );

    // the remote's keys, as the focused view's key listener gets them
    ShadowWebView shadowWebView = shadowOf( webView( ) );
    // No public getter returns the key listener, so it is read from View's listener info by
    // reflection.
    View.OnKeyListener keys = ReflectionHelpers.getField( ReflectionHelpers.callInstanceMethod( webView( ), "getListenerInfo" ), "mOnKeyListener" );
    // A digit is expected to be consumed and posted to the frame, addressed to the payment origin.
    assertTrue( keys.onKey( webView( ), KeyEvent.KEYCODE_5, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5 ) ) );
    assertTrue( shadowWebView.getLastEvaluatedJavascript( ).contains( "postMessage('5', 'https://pay.example')" ) );
    // Back is posted as BrowserBack. Its return value is not checked.
    keys.onKey( webView( ), KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
    assertTrue( shadowWebView.getLastEvaluatedJavascript( ).contains( "postMessage('BrowserBack', 'https://pay.example')" ) );

    ( (PaymentCardInputWebView.WebAppInterface) shadowWebView.getJavascriptInterface( "Android" ) ).onMessage( "{\"type\":\"PAID\"}" );
    // A page message is expected to reach the core unchanged, exactly once.
    assertEquals( Collections.singletonList( "onSendMessageNative({\"type\":\"PAID\"})" ), NativeCore.calls( "onSendMessageNative" ) );
    CookieManager.getInstance( ).setCookie( "https://pay.example", "sid=42" );

    final String[] cookies = new String[ 1 ];
    // The WebView is kept here because destroy removes it from the layout, after which webView()
    // could no longer find it.
    final WebView webView = webView( );
    NativeCore.runOffUiThread( new Runnable( )
    {
      @Override
      public void run( )
      {
        cookies[ 0 ] = mPage.getWebviewCookies( "https://pay.example" );
        mPage.navigate( "Premium", "month", "abc", "shop", "https://pay.example" );
        mPage.hide( );
        mPage.destroy( );
      }
    } );
    assertEquals( "sid=42", cookies[ 0 ] );
    // A price that is not a number is written as a quoted string, whereas 299 was bare.
    assertTrue( new String( Base64.decode( shadowOf( webView ).getLastLoadData( ).data, Base64.DEFAULT ) ).contains( "price:'abc'" ) );
    assertEquals( 0, mMainActivity.getMainLayout( ).getChildCount( ) );
    assertTrue( shadowOf( webView ).wasDestroyCalled( ) );
  }
}
