/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript, pinch zoom, a wide
 * viewport and overview fitting turned on. If the extra is missing or empty, a toast is shown and
 * the activity closes before the WebView is set up.
 */
package com.school.spot.reading;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

public class MyWebview extends BaseActivity {
    private WebView mWebView;
    private String mUrl;

    @Override
    public int getLayoutID() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        mUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Uses mUrl read in initParameter; an empty value stops here, so loadUrl is never reached
        // without an address.
        if(TextUtils.isEmpty(mUrl)) {
            ToastUtil.showAppToast(this, "没有下载链接");
            finish();
            return;
        }

        mWebView = (WebView)findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //页面加载就默认缩放
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation whose URL contains this fixed fragment is swapped for a reload of
                // the starting URL, and returning true stops the WebView from following it;
                // returning false lets every other link load in place.
                if (url.contains("sina.cn")) {
                    view.loadUrl(mUrl);
                    return true;
                }
                return false;
            }
        });

        //下载地址
        mWebView.loadUrl(mUrl);
    }
}
