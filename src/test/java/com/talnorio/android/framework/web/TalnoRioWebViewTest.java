/*
 * Checks, under Robolectric, that the web view component inflates a layout holding a progress bar
 * and a WebView with JavaScript turned on, and that load hands the URL to that WebView. The test
 * then drives the shadow's WebViewClient and WebChromeClient by hand: page started, progress 40,
 * title received, page finished. It asserts that the progress bar follows these calls and that the
 * listener saw them in that order. A final load of an empty string must end at about:blank.
 */
package com.talnorio.android.framework.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talnorio.android.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web view component builds its view, loads a page and shows the progress.
 */
@RunWith(RobolectricTestRunner.class)
public class TalnoRioWebViewTest {

    /**
     * Written only by the listener callbacks and read once at the end, so its contents record the
     * order in which the component forwarded them.
     */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void buildsTheViewAndLoadsAPage() {
        TalnoRioWebView web = new TalnoRioWebView(RuntimeEnvironment.getApplication(), new TalnoRioWebView.TalnoRioWebListener() {
            public void onProgress(WebView view, int newProgress) {
                events.append("progress ").append(newProgress).append(';');
            }

            public void onStart(WebView view, String url, Bitmap favicon) {
                events.append("start ").append(url).append(';');
            }

            public void onReadedTitle(WebView view, String title) {
                events.append("title ").append(title).append(';');
            }

            // Left empty so no alert entry can appear in the expected event string.
            public void onJsAlert(WebView view, String url, String message, JsResult result) {
            }
        });
        ProgressBar pb = (ProgressBar) web.getView().findViewById(R.id.pb_web);
        WebView webview = (WebView) web.getView().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webview);
        assertTrue(webview.getSettings().getJavaScriptEnabled());

        String url = "http://127.0.0.1/page.html";
        web.load(url);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The shadow loads nothing and fires no callbacks itself, so each page event is raised
        // here on the client the component installed.
        shadow.getWebViewClient().onPageStarted(webview, url, null);
        shadow.getWebChromeClient().onProgressChanged(webview, 40);
        shadow.getWebChromeClient().onReceivedTitle(webview, "Page");
        // The bar holds the value forwarded by onProgressChanged, so 40 here shows the component
        // feeds the chrome client's progress into it.
        assertEquals(40, pb.getProgress());
        shadow.getWebViewClient().onPageFinished(webview, url);
        // Finishing the page hides the bar with GONE, so it no longer takes layout space.
        assertEquals(View.GONE, pb.getVisibility());
        // onPageFinished adds nothing, because the listener has no finish callback; the expected
        // string has exactly three entries in call order.
        assertEquals("start " + url + ";progress 40;title Page;", events.toString());

        // An empty URL is not passed through as is: the component loads about:blank instead.
        web.load("");
        assertEquals("about:blank", shadow.getLastLoadedUrl());
    }
}
