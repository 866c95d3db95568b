/*
 * Hosts the agreement screen in its own activity. The static show packs the options into intent
 * extras and starts the activity from the given MainActivity. onCreate unpacks the extras, sets
 * the phone or default layout, and hands over to Eula with a null root, so Eula finds its views in
 * this content view. The MainActivity itself travels through a static field rather than the
 * intent.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import by.telvolin.tv_stb.R;

public class EulaActivity extends Activity
{
  private static MainActivity mLastMainActivity = null;
  private static EulaActivity mLastEulaActivity = null;

  private long mCppPointer = 0;
  private EulaCallback mEulaCallback = null;
  private Eula mEula = null;
  private boolean mIsPhone = false;
  private boolean mAlreadyAgreed = false;
  private String mEulaLink = null;

  public EulaActivity()
  {
  }

  public static void show(MainActivity mainActivity, long cppPointer, EulaCallback eulaCallback, boolean isPhone, boolean alreadyAgreed, String eulaLink)
  {
    // Kept statically because onCreate runs later on a new instance and needs it for Eula's
    // localized strings.
    mLastMainActivity = mainActivity;
    Intent intent = new Intent(mLastMainActivity, EulaActivity.class);
    intent.putExtra("CppPointer", cppPointer);
    intent.putExtra("EulaCallback", eulaCallback);
    intent.putExtra("IsPhone", isPhone);
    intent.putExtra("AlreadyAgreed", alreadyAgreed);
    intent.putExtra("EulaLink", eulaLink);
    mLastMainActivity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceBundle)
  {
    super.onCreate(savedInstanceBundle);

    // The extras are read back with getSerializableExtra and unboxed, matching the putExtra calls
    // in show.
    mCppPointer = (Long)getIntent().getSerializableExtra("CppPointer");
    mEulaCallback = (EulaCallback)getIntent().getSerializableExtra("EulaCallback");
    mIsPhone = (Boolean)getIntent().getSerializableExtra("IsPhone");
    mAlreadyAgreed = (Boolean)getIntent().getSerializableExtra("AlreadyAgreed");
    mEulaLink = (String)getIntent().getSerializableExtra("EulaLink");

    // Must precede mEula.show, since with a null root Eula looks up its views through findViewById
    // on this activity.
    if (mIsPhone)
      setContentView(R.layout.com_tangible_games_eula_phone);
    else
      setContentView(R.layout.com_tangible_games_eula);

    mEula = new Eula(this, mLastMainActivity);
    mEula.show(null, mEulaCallback, mIsPhone, mAlreadyAgreed, mEulaLink);
  }
}
