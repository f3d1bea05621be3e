/*
 * Gives page JavaScript a small set of app actions under the name the manager registers it with.
 * Each bridge method posts its work to the UI thread and first checks, through isAppPage, that the
 * shared WebView from WebViewManager is showing a bundled asset page or a page with the same
 * scheme and host as WebViewManager.URL. Loading, scroll and back calls reach the activity only
 * when it is an Act_Main.
 */
package com.welnetec.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import im.delight.android.webview.AdvancedWebView;

public class WebAppInterface {
    /**
     * Activity given at construction; every bridge method posts its work through it and casts it
     * to Act_Main where needed.
     */
    private Activity mActivity;

    public WebAppInterface(Activity activity) {
        mActivity = activity;
    }

    // Must be called on the UI thread
    private boolean isAppPage() {
        AdvancedWebView view = WebViewManager.getWebView();
        if (view == null) return false;
        String current = view.getUrl();
        if (current == null) return false;
        if (current.startsWith("file:///android_asset/")) return true;
        Uri uri = Uri.parse(current);
        Uri home = Uri.parse(WebViewManager.URL);
        return home.getScheme().equalsIgnoreCase(uri.getScheme())
                && home.getHost().equalsIgnoreCase(uri.getHost());
    }

    @JavascriptInterface
    public void showLoading() {
        // Bridge calls arrive off the UI thread, so both the page check and the action are posted
        // to it.
        mActivity.runOnUiThread(() -> {
            if (!isAppPage()) return;
            if (mActivity instanceof Act_Main) {
                ((Act_Main) mActivity).showLoading();
            }
        });
    }

    @JavascriptInterface
    public void hideLoading() {
        mActivity.runOnUiThread(() -> {
            if (!isAppPage()) return;
            if (mActivity instanceof Act_Main) {
                ((Act_Main) mActivity).hideLoading();
            }
        });
    }

    @JavascriptInterface
    public void reloadPage() {
        mActivity.runOnUiThread(() -> {
            if (!isAppPage()) return;
            // Reloads the home URL when a network is connected, otherwise the offline asset page.
            WebViewManager.checkConnectionAndLoad(mActivity);
        });
    }

    @JavascriptInterface
    public void openNetworkSettings() {
        mActivity.runOnUiThread(() -> {
            if (!isAppPage()) return;
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            mActivity.startActivity(intent);
        });
    }

    @JavascriptInterface
    public void closeApp() {
        mActivity.runOnUiThread(() -> {
            if (!isAppPage()) return;
            // Clears the shared view and its initialized flag before the process is ended.
            WebViewManager.destroyWebView();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        });
    }

    @JavascriptInterface
    public void onScrollChanged(final int progress) {
        // This needs access to Act_Main UI. Using activity cast.
        mActivity.runOnUiThread(() -> {
            if (!isAppPage()) return;
            if (mActivity instanceof Act_Main) {
                 ((Act_Main) mActivity).onWebViewScrollChanged(progress);
            }
        });
    }

    @JavascriptInterface
    public void goBack() {
         mActivity.runOnUiThread(() -> {
             if (!isAppPage()) return;
             if (mActivity instanceof Act_Main) {
                 ((Act_Main) mActivity).goBackFromError();
             }
         });
    }
}
