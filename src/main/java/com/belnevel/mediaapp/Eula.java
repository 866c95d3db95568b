/*
 * Shows an agreement screen with a localized title, a WebView loading the agreement link, and
 * agree and cancel buttons. The screen is either inflated into a supplied root view or looked up
 * in the hosting activity's own content view. show wires up the views and listeners. onClick
 * reports the choice through EulaCallback and then calls hide, which removes the inflated view, or
 * finishes the activity when no root was given. mIsShown guards both show and hide, so each acts
 * once per show/hide cycle.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import by.telvolin.tv_stb.R;

class Eula implements View.OnClickListener
{
  private Activity mActivity = null;
  private MainActivity mMainActivity = null;
  /**
   * True between a successful show and the next hide; a second show while true returns false
   * without touching any view.
   */
  private boolean mIsShown = false;
  private ViewGroup mRoot = null;
  /**
   * Inflated only on the first show that has a root and then kept, so later shows with a root
   * re-add this same view; it stays null when show gets a null root.
   */
  private View mMainView = null;
  private TextView mEulaHeaderText = null;
  private WebView mWebView = null;
  private Button mAgreeButton = null;
  private Button mCancelButton = null;
  private EulaCallback mEulaCallback = null;

  public Eula(Activity activity, MainActivity mainActivity)
  {
    this.mActivity = activity;
    this.mMainActivity = mainActivity;
  }

  public boolean show(ViewGroup root, EulaCallback eulaCallback, boolean isPhone, boolean alreadyAgreed, String eulaLink)
  {
    if (mIsShown)
      return false;

    mRoot = root;
    mEulaCallback = eulaCallback;

    if (mRoot != null)
    {
      LayoutInflater inflater = mActivity.getLayoutInflater();
      // The phone flag only matters on the first inflation; a later show with a different flag
      // reuses the layout already inflated.
      if (mMainView == null)
      {
        if (isPhone)
          mMainView = inflater.inflate(R.layout.com_tangible_games_eula_phone, null);
        else
          mMainView = inflater.inflate(R.layout.com_tangible_games_eula, null);
      }
    }

    if (mRoot != null)
      mRoot.addView(mMainView);

    // Without a root view the views come from the activity's own content view
    if (mRoot != null)
      mEulaHeaderText = mMainView.findViewById(R.id.com_tangible_games_eula_header_text);
    else
      mEulaHeaderText = mActivity.findViewById(R.id.com_tangible_games_eula_header_text);

    if (mEulaHeaderText != null)
      mEulaHeaderText.setText(mMainActivity.getLocalizedString("subscription_rules_title"));

    if (mRoot != null)
      mWebView = mMainView.findViewById(R.id.com_tangible_games_eula_web_view);
    else
      mWebView = mActivity.findViewById(R.id.com_tangible_games_eula_web_view);

    if (mWebView != null)
    {
      // Every link followed inside the page is loaded into this same WebView and true is returned,
      // so navigation never leaves the view.
      mWebView.setWebViewClient(new WebViewClient()
      {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link)
        {
          view.loadUrl(link);
          return true;
        }
      });
      mWebView.loadUrl(eulaLink);
    }

    if (mRoot != null)
      mAgreeButton = mMainView.findViewById(R.id.com_tangible_games_eula_agree_button);
    else
      mAgreeButton = mActivity.findViewById(R.id.com_tangible_games_eula_agree_button);

    if (mAgreeButton != null)
    {
      mAgreeButton.setText(mMainActivity.getLocalizedString("subscription_rules_agree"));
      mAgreeButton.setOnClickListener(this);
    }

    if (mRoot != null)
      mCancelButton = mMainView.findViewById(R.id.com_tangible_games_eula_cancel_button);
    else
      mCancelButton = mActivity.findViewById(R.id.com_tangible_games_eula_cancel_button);

    if (mCancelButton != null)
    {
      if (alreadyAgreed)
        mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_close"));
      else
        mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_cancel"));

      mCancelButton.setOnClickListener(this);
    }

    // With alreadyAgreed the agree button is removed from layout and focus goes to the cancel
    // button, which is then labelled close; otherwise focus lands on agree.
    if (mAgreeButton != null)
      mAgreeButton.setVisibility(alreadyAgreed ? View.GONE : View.VISIBLE);

    if (alreadyAgreed)
    {
      if (mCancelButton != null)
        mCancelButton.requestFocus();
    }
    else
    {
      if (mAgreeButton != null)
        mAgreeButton.requestFocus();
    }

    mIsShown = true;
    return true;
  }

  public void hide()
  {
    if (!mIsShown)
      return;

    // Without a root the screen is a whole activity, so closing it means finishing that activity.
    if (mRoot != null)
      mRoot.removeView(mMainView);
    else
      mActivity.finish();

    mIsShown = false;
  }

  @Override
  public void onClick(View view)
  {
    // The callback fires before hide, so it runs while the screen is still attached and mIsShown
    // is still true.
    if (view == mAgreeButton)
    {
      if (mEulaCallback != null)
        mEulaCallback.onEulaAgree();
      hide();
    }
    else if (view == mCancelButton)
    {
      if (mEulaCallback != null)
        mEulaCallback.onEulaCancel();
      hide();
    }
  }
}
