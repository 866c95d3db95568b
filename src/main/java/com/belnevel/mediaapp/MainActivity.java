package com.belnevel.mediaapp;

import android.content.Intent;
import android.os.Bundle;

import com.belnevel.symphony.SymphonyActivity;
import com.google.android.gms.cast.framework.CastContext;

/**
 * The launcher activity. The native core calls it for localized texts, the licence screen and the
 * remote-control notification.
 */
public class MainActivity extends SymphonyActivity
{
  private static MainActivity mMainActivity = null;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setMainActivity( this );

    // connect Cast, so that ChromecastRouter finds the shared instance
    CastContext.getSharedInstance( this );
  }

  @Override
  protected void onDestroy( )
  {
    if( getMainActivity( ) == this )
    {
      setMainActivity( null );
    }
    super.onDestroy( );
  }

  private static synchronized MainActivity getMainActivity( )
  {
    return mMainActivity;
  }

  private static synchronized void setMainActivity( MainActivity mainActivity )
  {
    mMainActivity = mainActivity;
  }

  // the app's string resource of that name
  public String getLocalizedString( String key )
  {
    return getString( getResources( ).getIdentifier( key, "string", getPackageName( ) ) );
  }

  // The core asks for the licence screen; its answer goes back to the core with its pointer.
  public void showEula( long cppPointer, boolean isPhone, boolean alreadyAgreed, String eulaLink )
  {
    EulaActivity.show( this, cppPointer, new NativeEulaCallback( cppPointer ), isPhone, alreadyAgreed, eulaLink );
  }

  public static void showRemoteControlNotification( boolean isPaused )
  {
    MainActivity mainActivity = getMainActivity( );
    if( mainActivity != null )
    {
      Intent intent = new Intent( mainActivity, RemoteControlAudioService.class );
      intent.putExtra( RemoteControlAudioService.EXTRA_IS_PAUSED, isPaused );
      mainActivity.startService( intent );
    }
  }

  public static void hideRemoteControlNotification( )
  {
    MainActivity mainActivity = getMainActivity( );
    if( mainActivity != null )
    {
      mainActivity.stopService( new Intent( mainActivity, RemoteControlAudioService.class ) );
    }
  }
}
