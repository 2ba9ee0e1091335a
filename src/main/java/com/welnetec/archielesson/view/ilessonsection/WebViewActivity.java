/*
 * Shows the page named by the intent's "path" extra in a full-screen WebView with JavaScript
 * enabled, placed inside the layout's mainLayout_noVideo container. The page can end the activity
 * through a bridge object registered as "Android", which sets RESULT_OK or result code 4 with
 * m_intent before finishing. The Back key also finishes the activity, and onDestroy tears the
 * WebView down.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;

public class WebViewActivity extends AbstractLessonSection {
  private WebView webView;
  final Activity activity = this;

  protected View.OnClickListener closeMenuClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Removes the menu, then clears this listener from the layout so later taps there do
      // nothing.
      removeFragmentMenu();
      ((RelativeLayout) findViewById(R.id.mainLayoutNoVideo)).setOnClickListener(null);
    }
  };

  @SuppressLint({"NewApi", "JavascriptInterface"})
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The no-title request has to come before setContentView, because Android rejects window
    // features requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.main);

    String _helpPage = getIntent().getStringExtra("path");

    webView = new WebView(this);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    // Keeps pinch zoom but hides the on-screen zoom buttons; setDisplayZoomControls only exists on
    // newer API levels, hence the version check.
    if (Build.VERSION.SDK_INT > 11) {
      webSettings.setBuiltInZoomControls(true);
      webSettings.setDisplayZoomControls(false);
    }

    // Exposes closeHelpWindow / Send_CESBEMS_CREDIT_REQUEST to the page as "Android"
    webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

    webView.loadUrl(_helpPage);
    webView.setHorizontalScrollBarEnabled(false);

    // The WebView is added last, so it covers earlier children; createOptionsButton runs
    // afterwards to lift the options button above it.
    RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.mainLayout_noVideo);
    myLayout.addView(webView);

    createOptionsButton();
  }

  /**
   * This is a non-static inner class, so its methods call setResult and finish on the enclosing
   * activity.
   */
  public class JavaScriptInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    JavaScriptInterface(Context c) {
      mContext = c;
    }

    @JavascriptInterface
    public void closeHelpWindow() {
      setResult(Activity.RESULT_OK, m_intent);
      finish();
    }

    @JavascriptInterface
    public void Send_CESBEMS_CREDIT_REQUEST() {
      // Result code 4 lets the caller tell this request apart from a plain close, which returns
      // RESULT_OK.
      setResult(4, m_intent);
      finish();
    }

  }

  @Override
  protected void createOptionsButton() {
    // The first call looks up and hides the button; each call brings it to the front again.
    if (super.myOptionsButton == null) {
      super.myOptionsButton = (ImageButton) findViewById(R.id.lessonSection_optionsButton);
      super.myOptionsButton.setVisibility(View.INVISIBLE);
    }
    super.myOptionsButton.bringToFront();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Boolean returnValue;
    Log.d("web back pressed", "key is pressed");
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      Log.d("web back pressed", "web back");
      // Back finishes the activity, and the key is still passed to the superclass.
      finish();
      returnValue = super.onKeyDown(keyCode, event);
    } else {
      returnValue = super.onKeyDown(keyCode, event);
    }
    return returnValue;
  }

  @Override
  public void onBackPressed() {
    // Back is already handled in onKeyDown, so this override only logs and skips the default
    // handling.
    Log.d("back pressed", "back");
  }

  @Override
  public Boolean SeenInstructionsForThisType() {
    return null;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // do nothing
    return false;
  }

  @Override
  public void onDestroy() {
    // Setting the field to null makes a second onDestroy skip the cleanup.
    if (webView != null) {
      webView.removeAllViews();
      webView.freeMemory();
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public void ShowHelpPopup() {
    // getHelpText returns an empty string, so the popup shows an empty message.
    ShowMessage(getHelpText());
  }

  @Override
  public String getHelpText() {
    return "";
  }

  @Override
  public void onSubmit() {
    // do nothing

  }

  @Override
  public void parseData() {
    // do nothing
  }

}
