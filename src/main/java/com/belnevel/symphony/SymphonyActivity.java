package com.belnevel.symphony;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The activity that the native core draws in. Its content view is its main layout, a
 * FrameLayout, where views such as the payment card page are added.
 */
public class SymphonyActivity extends Activity
{
  private FrameLayout mMainLayout = null;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    mMainLayout = new FrameLayout( this );
    setContentView( mMainLayout );
  }

  public ViewGroup getMainLayout( )
  {
    return mMainLayout;
  }
}
