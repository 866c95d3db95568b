/*
 * Wraps a WebView that hosts a payment page as an iframe over the activity's main layout, and
 * relays messages between that page and the native code referenced by mNativePtr. Every WebView
 * access is posted to the UI thread. Construction, navigate, hide, position and cookie reads wait
 * for it to finish; show, updateUrl and destroy do not. navigate loads an inline page that polls
 * the iframe until it reports IFRAME_LOADED, then posts the payment config, and anything the
 * iframe posts back reaches onSendMessageNative through the script interface named Android.
 * destroy releases the WebView and leaves mWebView null.
 */
package com.belnevel.mediaapp;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnevel.symphony.SymphonyActivity;

import java.math.BigDecimal;

public class PaymentCardInputWebView
{
  // get native struct pointer
  public long getNativePtr( ) { return mNativePtr; }

  // pass message from JS to native code
  private native void onSendMessageNative( String message );

  private static final String LOG_TAG = "SymphonyJava";

  //----------------------------------------------------------------------------------------------
  private long mNativePtr = 0;
  /**
   * Written inside UI-thread callables and read from the caller's thread. The waiting helper
   * orders these accesses through its lock, while updateUrl and destroy write without waiting.
   */
  private SymphonyActivity     mActivity = null;
  private ViewGroup.MarginLayoutParams mLayoutParams = null;
  private WebView              mWebView = null;
  private int                  mWidth = 0;
  private int                  mHeight = 0;
  /**
   * Last URL read by updateUrl; empty until its first post has run.
   */
  private String               mCurrentUrl = "";
  /**
   * Slot that getWebviewCookies fills on the UI thread and returns after the wait.
   */
  private String               mCookies = "";
  /**
   * Raw domain from the latest navigate call, escaped each time the key listener embeds it as the
   * postMessage target origin.
   */
  private String               mDomain = "";

  //----------------------------------------------------------------------------------------------
  public PaymentCardInputWebView(
      long                lNativePtr,
      SymphonyActivity    activity,
      int                 iPositionX,
      int                 iPositionY,
      int                 iWidth,
      int                 iHeight )
  {
    // Assigned before the UI-thread work so both the callable and the closing position call can
    // read them; the final copies give the anonymous class fixed values to capture.
    mNativePtr = lNativePtr;
    mActivity = activity;
    mWidth = iWidth;
    mHeight = iHeight;

    final SymphonyActivity savedActivity = activity;
    final int savedWidth = iWidth;
    final int savedHeight = iHeight;

    //------------------------------------------------------------------------
    // create Android native view in the activity thread and wait while it will finish
    runOnUiThreadAndWait( new SimpleCallable()
    {
      @Override
      public void call() {

        // The main layout's type is found by trial casts. A child's params must be of its parent's
        // params type, so only a RelativeLayout or FrameLayout gets matching params, and any other
        // layout leaves mLayoutParams null.
        boolean isRelativeLayout = false;
        boolean isFrameLayout = false;

        ViewGroup mainLayout = savedActivity.getMainLayout( );
        try
        {
          RelativeLayout relLayout = ( RelativeLayout ) mainLayout;
          isRelativeLayout = true;
        }
        catch (ClassCastException e)
        {
        }

        if ( isRelativeLayout == false )
        {
          try
          {
            FrameLayout frameLayout = ( FrameLayout ) mainLayout;
            isFrameLayout = true;
          }
          catch ( ClassCastException e )
          {
          }
        }

        //----------------------
        if ( isRelativeLayout )
        {
          mLayoutParams = new RelativeLayout.LayoutParams( savedWidth, savedHeight );
        }
        else
        {
          if ( isFrameLayout )
          {
            mLayoutParams = new FrameLayout.LayoutParams( savedWidth, savedHeight );
          }
        }

        //---------------------------------
        mWebView = new WebView( savedActivity );
        WebSettings webSettings = mWebView.getSettings( );
        // The inline script that navigate loads needs JavaScript, and LOAD_NO_CACHE makes each
        // load bypass the HTTP cache.
        webSettings.setJavaScriptEnabled( true );
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        // A fixed 100 percent text zoom keeps page text independent of the system font scale.
        webSettings.setTextZoom( 100 );

        // A transparent background lets the activity's layout show through wherever the page
        // paints nothing.
        mWebView.setBackgroundColor( Color.TRANSPARENT );
        mWebView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        mWebView.setHorizontalScrollBarEnabled( false );

        mWebView.setWebViewClient( new PaymentCardInputWebViewClient( ) );

        // Only key-down events are handled. Digits map to their character and ESCAPE or BACK map
        // to "BrowserBack", so KEYCODE_7 posts "7" to the iframe. Any other key returns false,
        // leaving default handling to the WebView and activity.
        mWebView.setOnKeyListener( new View.OnKeyListener( )
        {
          @Override
          public boolean onKey( View v, int keyCode, KeyEvent event )
          {
              if( event.getAction( ) != KeyEvent.ACTION_DOWN )
              {
                  return false;
              }

              String key = null;
              switch( keyCode )
              {
                  case KeyEvent.KEYCODE_1:
                      key = "1";
                      break;
                  case KeyEvent.KEYCODE_2:
                      key = "2";
                      break;
                  case KeyEvent.KEYCODE_3:
                      key = "3";
                      break;
                  case KeyEvent.KEYCODE_4:
                      key = "4";
                      break;
                  case KeyEvent.KEYCODE_5:
                      key = "5";
                      break;
                  case KeyEvent.KEYCODE_6:
                      key = "6";
                      break;
                  case KeyEvent.KEYCODE_7:
                      key = "7";
                      break;
                  case KeyEvent.KEYCODE_8:
                      key = "8";
                      break;
                  case KeyEvent.KEYCODE_9:
                      key = "9";
                      break;
                  case KeyEvent.KEYCODE_0:
                      key = "0";
                      break;
                  case KeyEvent.KEYCODE_ESCAPE:
                      key = "BrowserBack";
                      break;
                  case KeyEvent.KEYCODE_BACK:
                      key = "BrowserBack";
                      break;
                  default:
                      return false;
              }

              // send key to JS
              if( key != null )
              {
                // The key goes into the script unescaped because it is always one of the fixed
                // strings chosen in the switch above.
                String evalString = "(function() {\n";
                evalString += "        var iframe = document.getElementById('test');\n";
                // The key is posted into the iframe with the id 'test' built in navigate(),
                // targeted at the domain last passed to navigate(). Below KITKAT the key is still
                // reported as handled, but no script runs.
                evalString += "        iframe.contentWindow.postMessage('" + key + "', '" + escapeJsString( mDomain ) + "'); })();\n";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                  mWebView.evaluateJavascript( evalString, null );
                }
              }
              else
              {
                  return false;
              }

              // event handled - we know we successfully process this event
              return true;
          }
        } );


        // JS->Java Interface
        mWebView.addJavascriptInterface( new WebAppInterface(), "Android" );

        // From LOLLIPOP, third-party cookies must be allowed per WebView, which covers the iframe
        // loaded from another origin than the data-loaded page. Older versions only have the
        // global accept switch.
        CookieManager cookieManager = CookieManager.getInstance();
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
          cookieManager.setAcceptThirdPartyCookies( mWebView, true );
        }
        else
        {
          cookieManager.setAcceptCookie( true );
        }
      }
    } );

    // Runs after the waited construction, so mWebView and mLayoutParams exist before margins and
    // size are applied.
    position( iPositionX, iPositionY, iWidth, iHeight );
  }

  //----------------------------------------------------------------------------------------------
  // answers

  //----------------------------------------------------------------------------------------------
  public String getUrl( )
  {
    // Returns the value from the last completed updateUrl, not the live URL. It can be stale
    // because updateUrl does not wait.
    return mCurrentUrl;
  }

  /**
   * Blocks until the UI thread has read the cookies for url into mCookies. CookieManager gives
   * null when no cookie matches, and that null is returned.
   */
  public String getWebviewCookies(String url) {
    final String savedUrl = url;
    runOnUiThreadAndWait( new SimpleCallable() {
      @Override
      public void call() {
        CookieManager cookieManager = CookieManager.getInstance();
        mCookies = cookieManager.getCookie( savedUrl );
      }
    } );
    return mCookies;
  }

  //----------------------------------------------------------------------------------------------
  public void updateUrl( )
  {
    //------------------------------------------------------------------------
    // read the current url in the activity thread
    runOnUiThread( new SimpleCallable( )
    {
      // Posted without waiting, so a getUrl call right after updateUrl may still see the previous
      // value.
      @Override
      public void call( )
      {
        mCurrentUrl = mWebView.getUrl();
      }
    } );
  }

  //----------------------------------------------------------------------------------------------
  // escape a value placed inside a single-quoted JS string in an inline script
  private static String escapeJsString( String value )
  {
    // A null value passes through as null, and string concatenation later writes it as the text
    // null.
    if ( value == null )
    {
      return null;
    }

    // Backslashes are replaced first so the ones added for quotes and line breaks are not doubled.
    // For example, a'b becomes a\'b, and < becomes \x3C so a value containing </script> does not
    // end the inline script block.
    return value
        .replace( "\\", "\\\\" )
        .replace( "'", "\\'" )
        .replace( "\n", "\\n" )
        .replace( "\r", "\\r" )
        .replace( "<", "\\x3C" );
  }

  //----------------------------------------------------------------------------------------------
  // format a value placed as a numeric literal in an inline script
  private static String formatJsNumber( String value )
  {
    if ( value == null )
    {
      return null;
    }

    // A parseable number is written bare in plain notation: " 1E+3 " becomes 1000 and "199.00"
    // stays 199.00. Anything else, such as "free", becomes the quoted, escaped literal 'free'.
    try
    {
      return new BigDecimal( value.trim( ) ).toPlainString( );
    }
    catch ( NumberFormatException e )
    {
      return "'" + escapeJsString( value ) + "'";
    }
  }

  //----------------------------------------------------------------------------------------------
  public void navigate(
      String sTitle,
      String sPeriod,
      String sPrice,
      String sShopId,
      String sDomain )
  {


    // Updated before the page is rebuilt, so keys pressed while it loads already target the new
    // domain.
    mDomain = sDomain;

    // Each value is encoded for the place it lands: JS string literals, a numeric literal for the
    // price, and HTML attribute encoding for the iframe src, which needs the attribute form rather
    // than the JS form.
    final String savedTitle = escapeJsString( sTitle );
    final String savedPeriod = escapeJsString( sPeriod );
    final String savedPrice = formatJsNumber( sPrice );
    final String savedShopId = escapeJsString( sShopId );
    final String savedDomainJs = escapeJsString( sDomain );
    final String savedDomainAttr = ( sDomain == null ) ? null : TextUtils.htmlEncode( sDomain );

    //------------------------------------------------------------------------
    // load the page in the activity thread and wait while it will finish
    runOnUiThreadAndWait( new SimpleCallable( )
    {
      // The inline page waits for DOMContentLoaded, then on iframe load posts IS_IFRAME_LOADED
      // every 1000 ms until the iframe answers IFRAME_LOADED. The next tick posts one UPDATE_STATE
      // message with title, currency, period, price, store id and language, then stops the timer.
      // window.onmessage drops messages whose source is not the iframe's window and forwards the
      // rest as JSON to Android.onMessage.
      @Override
      public void call( )
      {
        // initialize text value
        String html =
            "<!DOCTYPE HTML>\n" +
            "<html style=\"border: 0;\">\n" +
            "  <head>\n" +
            "    <meta charset=\"utf-8\">\n" +
            "    <title>IFRAME</title>\n" +
            "  </head>\n" +
            "  <body style=\"margin: 0;\">\n" +
            "    <iframe id='test' src=\"" + savedDomainAttr + "/builds/yandex_kassa_payment_by_card/?navigation=native\" " +
            "height=\"700px\" width=\"100%\" style=\"display: block; border: 0;\" > " +
            "</iframe>\n" +
            "    <script>\n" +
            "    var iframeLoaded = false;\n" +
            "      document.addEventListener('DOMContentLoaded', function() {\n" +
            "        var iframe = document.getElementById('test');\n" +
            "        var interval;\n" +
            "        iframe.onload = function() {\n" +
            "          interval = setInterval(function () { \n" +
            "            if (iframeLoaded) {\n" +
            "              clearInterval(interval);\n" +
            "              iframe.contentWindow.postMessage({" +
            "type:'UPDATE_STATE', " +
            "config:{" +
            "title:'" + savedTitle + "'" +
            "\t\t\t\t, currency: 'ru'" +
            ", period:'" + savedPeriod + "'" +
            "\t\t\t\t, price:" + savedPrice + "" +
            "\t\t\t\t\t}, " +
            "yaStoreId:'" + savedShopId + "'\t\t\t\t" +
            ", lang:'ru_RU'" +
            "}, '" + savedDomainJs + "');\n" +
            "            \t return;\n" +
            "            }\n" +
            "            iframe.contentWindow.postMessage({ type: 'IS_IFRAME_LOADED'},'" + savedDomainJs + "');\n" +
            "          },1000) \n" +
            "        }\n" +
            "      }, false);\n" +
            "      window.onmessage = function(event){\n" +
            "        if (event.source !== document.getElementById('test').contentWindow) {\n" +
            "          return;\n" +
            "        }\n" +
            "        if (event.data.type == 'IFRAME_LOADED') {\n" +
            "          iframeLoaded = true;\n" +
            "        }\n" +
            "        console.log('window.onmessage: ' + JSON.stringify(event.data));\n" +
            "        Android.onMessage(JSON.stringify(event.data));\n" +
            "      };\n" +
            "    </script>\n" +
            "  </body>\n" +
            "</html>\n";



        // evaluate Base64 encode for the text value
        String base64;
        // getBytes uses the platform default charset, which on Android is UTF-8 and matches the
        // declared charset. Base64 spares the page from loadData's percent-encoding rules for
        // characters such as # and %.
        byte[] htmlBytes = html.getBytes( );
        base64 = Base64.encodeToString( htmlBytes, Base64.NO_PADDING );

        // query navigate
        mWebView.loadData( base64, "text/html; charset=utf-8", "base64" );
      }
    } );
    //------
  }


  //----------------------------------------------------------------------------------------------
  // actions
  public void show( )
  {
    // Posted without waiting, so the view may not be attached yet when show returns. Focus is
    // requested so the key listener receives the digit and back keys.
    final SymphonyActivity savedActivity = mActivity;

    //------------------------------------------------------------------------
    // add the view in the activity thread
    runOnUiThread( new SimpleCallable( )
    {
      @Override
      public void call( )
      {
        savedActivity.getMainLayout( ).addView( mWebView, mLayoutParams );
        mWebView.requestFocus( View.FOCUS_DOWN );
      }
    } );
  }

  //----------------------------------------------------------------------------------------------
  public void hide( )
  {
    // The current WebView and activity are captured before posting, so the removal targets the
    // view that existed at call time. Because hide waits, the view is detached when it returns;
    // removing a view that is not attached leaves the layout unchanged.
    final WebView savedWebView = mWebView;
    final SymphonyActivity savedActivity = mActivity;

    //------------------------------------------------------------------------
    // remove the view in the activity thread and wait while it will finish
    runOnUiThreadAndWait( new SimpleCallable( )
    {
      @Override
      public void call( )
      {
        savedActivity.getMainLayout( ).removeView( savedWebView );
      }
    } );
  }

  //----------------------------------------------------------------------------------------------
  public void setPosition( int iPositionX, int iPositionY )
  {
    // Reuses the constructor's size, because position never updates mWidth or mHeight. Built at
    // 800x600, then position(0,0,400,300), a later setPosition(10,10) lays the view out at 800x600
    // again.
    position( iPositionX, iPositionY, mWidth, mHeight );
  }

  //----------------------------------------------------------------------------------------------
  public void position( int iPositionX, int iPositionY, int iWidth, int iHeight )
  {
    final int savedPositionX = iPositionX;
    final int savedPositionY = iPositionY;
    final int savedWidth = iWidth;
    final int savedHeight = iHeight;

    //------------------------------------------------------------------------
    // apply layout params in the activity thread and wait while it will finish
    runOnUiThreadAndWait( new SimpleCallable( )
    {
      @Override
      public void call( )
      {
        // The shared params are changed on the UI thread, which lays the view out with them.
        mLayoutParams.leftMargin = savedPositionX;
        mLayoutParams.topMargin = savedPositionY;
        mLayoutParams.width = savedWidth;
        mLayoutParams.height = savedHeight;
        // setLayoutParams requests a new layout pass so the changed margins and size take effect.
        mWebView.setLayoutParams( mLayoutParams );
      }
    } );
  }

  //----------------------------------------------------------------------------------------------
  public void destroy( )
  {
      //------------------------------------------------------------------------
      // release the view in the activity thread
      runOnUiThread( new SimpleCallable( )
      {
        @Override
        public void call( )
        {
            // Loading about:blank and stopping first halts page scripts, including the polling
            // timer, before teardown.
            mWebView.loadUrl( "about:blank" );
            mWebView.stopLoading( );

            // getHandler is null while the view is not attached, so pending messages are cleared
            // only when a handler exists.
            if ( mWebView.getHandler( ) != null )
            {
                mWebView.getHandler().removeCallbacksAndMessages( null );
            }

            mWebView.removeAllViews( );

            // The WebView is detached from its parent before destroy, as WebView.destroy expects
            // it to be out of the view hierarchy.
            ViewGroup parent = ( ViewGroup ) mWebView.getParent( );
            if ( parent != null )
            {
                parent.removeView( mWebView );
            }

            mWebView.setWebChromeClient( null );
            mWebView.setWebViewClient( null );
            mWebView.setTag( null );
            mWebView.clearHistory( );

            mWebView.destroy( );
            // Cleared on the UI thread after destroy; since destroy does not wait, the caller
            // returns before this runs.
            mWebView = null;
        }
      } );
  }

  //--------------------------------------------------------------------------------
  public class WebAppInterface {
    WebAppInterface() { }

    /**
     * Exposed to page script as Android.onMessage. WebView calls it on its own background thread
     * rather than the UI thread, so onSendMessageNative runs on that thread too.
     */
    @JavascriptInterface
    public void onMessage( String message )
    {
      Log.d( LOG_TAG, "onMessage from JS: " + message );

      // pass message to native code
      onSendMessageNative( message );
    }
  }

  //--------------------------------------------------------------------------------
  private class PaymentCardInputWebViewClient extends WebViewClient
  {
    //--------------------------------------------------------------------------------
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event )
    {
        // numeric keys are handled by the key listener
        switch( event.getKeyCode( ) )
        {
          // Returning true keeps WebView from acting on them, so only the key listener's
          // postMessage reaches the iframe.
          case KeyEvent.KEYCODE_0:
          case KeyEvent.KEYCODE_1:
          case KeyEvent.KEYCODE_2:
          case KeyEvent.KEYCODE_3:
          case KeyEvent.KEYCODE_4:
          case KeyEvent.KEYCODE_5:
          case KeyEvent.KEYCODE_6:
          case KeyEvent.KEYCODE_7:
          case KeyEvent.KEYCODE_8:
          case KeyEvent.KEYCODE_9:
            return true;
          default:
            return false;
        }
    }

    /**
     * Only logs the URL that finished loading.
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        Log.d( LOG_TAG, "PaymentCardInputWebViewClient::onPageFinished: " + url );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
        }
    }
  }

  //----------------------------------------------------------------------------------------------
  private void runOnUiThreadAndWait( final SimpleCallable oCallable )
  {
    // The runnable runs the callable and then notifies, both while holding its own monitor.
    Runnable oRunnable = new Runnable( )
    {
      @Override
      public void run( )
      {
        synchronized( this )
        {
          oCallable.call( );
          notify( ); // wait finished
        }
      }
    };

    // The caller locks the runnable before posting it, and wait releases that lock only once the
    // caller is waiting, so the UI thread's notify cannot arrive before the wait begins. An
    // interrupt ends the wait early and is swallowed, so the method can then return before the
    // callable has finished.
    synchronized( oRunnable )
    {
      // enqueue runnable and wait until it will be done
      mActivity.runOnUiThread( oRunnable );
      try
      {
        oRunnable.wait( );
      }
      catch( InterruptedException e )
      {
      }
    };
  }

  //----------------------------------------------------------------------------------------------
  private void runOnUiThread( final SimpleCallable oCallable )
  {
    Runnable oRunnable = new Runnable( )
    {
      @Override
      public void run( )
      {
        synchronized( this )
        {
          oCallable.call( );
        }
      }
    };

    // From a background thread this returns right after posting; Activity.runOnUiThread runs the
    // runnable at once only when already on the UI thread.
    mActivity.runOnUiThread( oRunnable );
  }

  //----------------------------------------------------------------------------------------------
  private interface SimpleCallable
  {
    /**
     * A single no-argument action run on the UI thread by both helpers; anything it needs must be
     * captured as final locals or read from fields.
     */
    void call( );
  }
}
