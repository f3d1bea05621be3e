/*
 * Robolectric tests that start Act_Main and drive the shared WebView through its shadow. They
 * cover re-parenting into a second activity, loading-bar changes from page events, the offline
 * fallback, which links leave the app, and the JavaScript bridge. setOnline fakes the connection
 * state, and reset destroys the static view after each test so the next test builds a fresh one.
 */
package com.welnetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import im.delight.android.webview.AdvancedWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class Act_MainTest {
    /**
     * The URL every test expects after an error or a load with no connection.
     */
    private static final String OFFLINE = "file:///android_asset/offline.html";

    /**
     * Passing true installs a connected Wi-Fi network. Passing false clears the active network to
     * null, which the app reads as offline. Tests that never call this see the default shadow
     * state, which the first test shows counts as online.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * WebViewManager keeps the view across activities. Without this, one test's URL and history
     * would carry into the next.
     */
    @After
    public void reset() {
        WebViewManager.destroyWebView();
    }

    @Test
    public void showsSharedWebViewThatFollowsPageEvents() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        AdvancedWebView webView = WebViewManager.getWebView();
        assertSame(main.findViewById(R.id.webViewContainer), webView.getParent());
        assertEquals(WebViewManager.URL, webView.getUrl());

        View loading = main.findViewById(R.id.loading);
        // This is the wrapping client from AdvancedWebView.setWebViewClient, so each call reaches
        // both the app's client and the activity as listener.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, WebViewManager.URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, WebViewManager.URL);
        assertEquals(View.GONE, loading.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", WebViewManager.URL);
        assertEquals(OFFLINE, webView.getUrl());

        // The argument order is url, userAgent, contentDisposition, mimeType, contentLength. The
        // view's download listener forwards it to onDownloadRequested, which should start a VIEW
        // intent for the URL.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://shop.example/a.pdf", "ua", "", "application/pdf", 1);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("https://shop.example/a.pdf"), download.getData());

        // A second activity runs the removeView step in onCreate, so the same view moves into the
        // new container.
        Act_Main again = Robolectric.buildActivity(Act_Main.class).setup().get();
        assertSame(webView, WebViewManager.getWebView());
        assertSame(again.findViewById(R.id.webViewContainer), webView.getParent());
    }

    @Test
    public void offlineShowsOfflinePage() {
        // This must come before setup, so the very first load already sees no network.
        setOnline(false);
        Robolectric.buildActivity(Act_Main.class).setup();
        assertEquals(OFFLINE, WebViewManager.getWebView().getUrl());
    }

    @Test
    public void routesLinks() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        AdvancedWebView webView = WebViewManager.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Registers a launchable activity for the WhatsApp package so the package manager reports
        // it as present. The wa.me row below then expects its intent to target that package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(launch, whatsapp);

        // Each row holds a URL, the action it must start and the package it must target; null
        // means no package is set.
        String[][] leaving = {
                {"tel:+982100000", Intent.ACTION_DIAL, null},
                {"https://www.myket.ir/app/shop", Intent.ACTION_VIEW, null},
                {"https://pay.shaparak.ir/pay", Intent.ACTION_VIEW, null},
                {"https://wa.me/98912", Intent.ACTION_VIEW, "com.whatsapp"},
                {"https://instagram.com/shop", Intent.ACTION_VIEW, null},
        };
        for (String[] link : leaving) {
            // True means the WebView does not load the URL itself. Each URL must start exactly one
            // activity, and getNextStartedActivity consumes it, so every row checks only its own
            // intent.
            assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            assertEquals(Uri.parse(link[0]), started.getData());
            assertEquals(link[0], link[2], started.getPackage());
        }
        // The app's own URL, its query variants, the empty string and an unrelated https host all
        // stay in the WebView. The check after the loop proves none of them started an activity.
        for (String inside : new String[] {WebViewManager.URL, WebViewManager.URL + "?page=2", "", "https://other.example/cart"}) {
            assertFalse(inside, client.shouldOverrideUrlLoading(webView, inside));
        }
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bridgeActsOnAppPagesOnly() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        AdvancedWebView webView = WebViewManager.getWebView();
        // The bridge is registered under "AndroidInterface", and the cast fails if the object is
        // not a WebAppInterface.
        WebAppInterface bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("AndroidInterface");
        View loading = main.findViewById(R.id.loading);

        bridge.showLoading();
        assertEquals(View.VISIBLE, loading.getVisibility());
        bridge.hideLoading();
        assertEquals(View.GONE, loading.getVisibility());
        bridge.onScrollChanged(40);
        assertEquals(40, ((ProgressBar) main.findViewById(R.id.scrollProgress)).getProgress());
        bridge.openNetworkSettings();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        setOnline(false);
        bridge.reloadPage();
        assertEquals(OFFLINE, webView.getUrl());
        setOnline(true);
        bridge.reloadPage();
        assertEquals(WebViewManager.URL, webView.getUrl());

        // With no history to go back to, goBack checks the connection and loads again.
        shadowOf(webView).setCanGoBack(false);
        setOnline(false);
        bridge.goBack();
        assertEquals(OFFLINE, webView.getUrl());
        // With history, goBack calls the WebView's goBack once and loads nothing else.
        shadowOf(webView).setCanGoBack(true);
        bridge.goBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // After the view leaves the app's pages, showLoading is ignored and the bar stays hidden
        // from the hideLoading call above.
        webView.loadUrl("https://other.example/");
        bridge.showLoading();
        assertEquals(View.GONE, loading.getVisibility());
    }
}
