/*
 * Wraps an inflated layout holding a progress bar and a WebView, sets the WebView up for cached,
 * JavaScript-enabled, non-zoomable single-column display, and forwards load events to an optional
 * TalnoRioWebListener. The constructor does all setup through create; callers then add getView to
 * their own view tree and call one of the load methods. The progress bar follows loading and is
 * hidden when a page finishes or an SSL error occurs, and finishing also makes the WebView
 * visible. back lets the WebView's history take the back action before the activity does.
 */
package com.talnorio.android.framework.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talnorio.android.framework.R;
import com.talnorio.android.framework.util.TalnoRioFileUtil;

public class TalnoRioWebView {
  private Context mContext;
  private View mRootView;
  private WebSettings mSettings;
  private ProgressBar pb_web;
  private WebView webview;

  /**
   * The listener may be null; every callback checks for it before use.
   */
  public TalnoRioWebView(Context mContext,TalnoRioWebListener listener) {
    create(mContext, listener);
  }

  public View getView() {
    return mRootView;
  }

  public void showProgressBar(boolean bShow) {
    if(bShow) {
      pb_web.setVisibility(View.VISIBLE);
    } else {
      pb_web.setVisibility(View.GONE);
    }
  }

  public void setSettings(WebSettings settings) {
    this.mSettings = settings;
  }


  private TalnoRioWebListener mListener;
  private void create(Context mContext,TalnoRioWebListener listener) {
    this.mContext = mContext;
    this.mListener = listener;
    mRootView = LayoutInflater.from(mContext).inflate(
        R.layout.talnorio_web_view, null);
    pb_web = (ProgressBar) mRootView.findViewById(R.id.pb_web);
    webview = (WebView) mRootView.findViewById(R.id.webview);
    // Settings are applied before the clients are attached and before any page loads.
    getDefaultSettings();
    webview.setWebChromeClient(new WebChromeClient() {

      @Override
      public boolean onJsAlert(WebView view, String url,
          String message, JsResult result) {
        // With a listener, the alert goes to it and true tells the WebView not to show its own
        // dialog, so the listener must confirm or cancel result itself.
        if(mListener!=null)
        {
          mListener.onJsAlert(view,url,message,result);
          return true;
        }
        return super.onJsAlert(view, url, message, result);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Progress 100 is never written to the bar; onPageFinished hides the bar instead.
        if (newProgress != 100) {
          pb_web.setProgress(newProgress);
        }
        if(mListener!=null){mListener.onProgress(view,newProgress);}
        super.onProgressChanged(view, newProgress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        if(mListener!=null){mListener.onReadedTitle(view,title);}
        super.onReceivedTitle(view, title);
      }

    });

    webview.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageStarted(WebView view, String url,
          Bitmap favicon) {
        if(mListener!=null){mListener.onStart(view,url,favicon);}
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {

        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
        pb_web.setVisibility(View.GONE);
        // Once loading ends, the WebView is shown even if it was hidden before.
        webview.setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedSslError(WebView view,
          SslErrorHandler handler, SslError error) {
        pb_web.setVisibility(View.GONE);
        // Default handling of the error is kept; only the progress bar is hidden.
        super.onReceivedSslError(view, handler, error);
      }
    });
  }

  private void getDefaultSettings() {
    mSettings = webview.getSettings();
    mSettings.setAppCacheEnabled(true);
    /**
     * 加载cache地址
     */
    mSettings.setAppCachePath(TalnoRioFileUtil.getAppCache(mContext)
        + "/webview_cache");

    // The app cache sits in a webview_cache folder under TalnoRioFileUtil.getAppCache, with its
    // size capped at Long.MAX_VALUE.
    mSettings.setAppCacheMaxSize(Long.MAX_VALUE);
    mSettings.setBuiltInZoomControls(false);
    /**
     * 允许javascript加载
     */
    mSettings.setJavaScriptEnabled(true);

    mSettings.setLoadWithOverviewMode(true);
    // Zoom is off, and overview mode fits the page width to the view.
    mSettings.setSupportZoom(false);

    /*
     * 缺省情况下，WebView使用其HTML中指 定的ViewPort值。此值可以使用ViewPort元标签来设定。如果没有指定ViewPort值，或者WebView并不利用ViewPort，就使用宽视觉窗口。
     */
    mSettings.setUseWideViewPort(true);

    mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    webview.setBackgroundResource(R.color.transparent);
  }

  @SuppressWarnings("deprecation")
  public void back(Activity activity) {
    /**
     * 返回webview是否已经返回到历史当中的前一个页面
     */
    if (webview.canGoBack()) {
      /**
       * 如可回到以前打开的网页，则显示以前打开的网页.
       */
      webview.goBack();
    } else {
      // Example: after following two links, two back presses step back through history and the
      // third goes to the activity.
      activity.onBackPressed();
    }
  }

  public void loadHtmlData(String html) {
    if (!TextUtils.isEmpty(html)) {
      // Html.fromHtml(...).toString() first turns the markup into plain text, so the WebView gets
      // the text without the original tags; there is no base URL. Empty input shows a blank page.
      webview.loadDataWithBaseURL(null, Html.fromHtml(html).toString(),
          "text/html", "utf-8", null);
    } else {
      webview.loadUrl("about:blank");
    }
  }

  public void load(Uri uri) {
    if (uri != null) {
      // A null Uri loads about:blank instead.
      webview.loadUrl(uri.toString());
    } else {
      webview.loadUrl("about:blank");
    }
  }

  public void load(String uri) {
    if (!TextUtils.isEmpty(uri)) {
      // Only strings beginning with http, which covers https, are loaded; other non-empty strings
      // leave the current page as it is, and empty ones load about:blank.
      if (uri.trim().startsWith("http")
          || uri.trim().startsWith("https")) {
      	webview.loadUrl(uri);
      }
    } else {
      webview.loadUrl("about:blank");
    }
  }

  /**
   * Called from the WebView's client methods; an onJsAlert implementation is responsible for the
   * JsResult it receives.
   */
  public interface TalnoRioWebListener {
    public void onProgress(WebView view,int newProgress);
    public void onStart(WebView view, String url,
        Bitmap favicon);
    public void onReadedTitle(WebView view, String title);
    public void onJsAlert(WebView view, String url,
        String message, JsResult result);
    
  }
}
