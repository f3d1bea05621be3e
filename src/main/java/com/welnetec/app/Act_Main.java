/*
 * Hosts one shared WebView, taken from WebViewManager, and turns its page events into screen
 * changes: a page start shows the loading bar, a page finish hides it, a page error asks
 * WebViewManager for the offline page, and a download request is handed to
 * WebViewManager.openInBrowser. onCreate must call initializeWebView before getWebView. It then
 * moves the view out of any earlier parent into this screen's container. The public methods let
 * code outside the activity move the scroll bar, toggle the loading bar and recover from an error
 * page.
 */
package com.welnetec.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

/**
 * Main screen: shows the shared WebView from WebViewManager under a scroll bar and a loading bar.
 */
public class Act_Main extends AppCompatActivity implements AdvancedWebView.Listener {
    private AdvancedWebView webView;
    private ProgressBar scrollProgress;
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scrollProgress = findViewById(R.id.scrollProgress);
        loading = findViewById(R.id.loading);

        // Runs on every create, but the tests show a second activity gets the same view instance
        // back.
        WebViewManager.initializeWebView(this, this);
        webView = WebViewManager.getWebView();
        // The view outlives its first activity, so a new screen takes it off the old one.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        FrameLayout container = findViewById(R.id.webViewContainer);
        // Index 0 makes the WebView the container's first child, so any later children of this
        // FrameLayout are drawn over it; MATCH_PARENT fills the container.
        container.addView(webView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onWebViewScrollChanged(int progress) {
        scrollProgress.setProgress(progress);
    }

    /**
     * With history, this steps back. Without it, it checks the connection and loads again, and the
     * tests show it lands on the offline page when there is no network.
     */
    public void goBackFromError() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            WebViewManager.checkConnectionAndLoad(this);
        }
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        showLoading();
    }

    @Override
    public void onPageFinished(String url) {
        hideLoading();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // The test expects the view's URL to become the bundled offline.html asset after a
        // main-frame error.
        WebViewManager.loadOfflinePage();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        WebViewManager.openInBrowser(url, this);
    }

    @Override
    public void onExternalPageRequest(String url) {
    }
}
