/*
 * Keeps one process-wide AdvancedWebView in static fields, built on the first initializeWebView
 * call and reused until destroyWebView clears it and the flag, so the next call builds a fresh
 * one. Setup enables JavaScript and DOM storage, registers WebAppInterface as AndroidInterface,
 * and installs a client that sends dial links to the dialer and listed, payment and social links
 * out of the WebView. The first page is URL when a network is connected, otherwise the bundled
 * offline page; checkConnectionAndLoad repeats that choice later.
 */
package com.welnetec.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

public class WebViewManager {
    /**
     * Also read by WebAppInterface to decide which pages may use the bridge, and excluded from the
     * external-link match.
     */
    public static final String URL = "https://shop.example/";
    private static AdvancedWebView webView;
    /**
     * Guards initializeWebView so later calls leave the existing view and its settings unchanged.
     */
    private static boolean isInitialized = false;
    
    // Links that are opened outside the WebView
    private static final String[] EXTERNAL_LINKS = {
            "https://app.shop.example",
            "https://apppash.com/",
            "https://myket.ir/app/",
            "https://sibirani.com/apps/",
            "https://sibapp.com/applications/",
            "https://anardoni.com/ios/app/",
            "https://iapps.ir/app/",
            "https://app-star.store/",
            "https://sibche.com/app/",
            "https://play.google.com/store/apps/",
            "https://cafebazaar.ir/app/"
    };

    public static void initializeWebView(Activity activity, AdvancedWebView.Listener listener) {
        if (!isInitialized) {
            // The activity passed on this first call is captured by the bridge and by the client
            // below; later calls with another activity do not replace it while the flag is set.
            webView = new AdvancedWebView(activity);

            // Web settings configuration
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowContentAccess(true);

            // Set Interface
            webView.addJavascriptInterface(new WebAppInterface(activity), "AndroidInterface");
            
            // Configuration of client-side logic for URLs
            webView.setWebViewClient(new WebViewClient() {
                // Checks run in order and the first match wins; returning true stops the WebView
                // from loading the url itself. A url matching the external list goes to the
                // browser before the payment or social checks are reached.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Phone numbers open dialer
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    }

                    // Check external links from the list
                    if (isExternalLink(url)) {
                        openInBrowser(url, activity);
                        return true;
                    }

                    // Shaparak payment gateway (shaparak.ir) opens in the browser
                    if (url.contains("shaparak.ir")) {
                        openInBrowser(url, activity);
                        return true;
                    }

                    // Social media links
                    if (isSocialMediaLink(url)) {
                        openSocialMediaLink(url, activity);
                        return true;
                    }

                    // All other links load inside the WebView
                    return false;
                }
            });

            webView.setListener(activity, listener);

            if (isNetworkAvailable(activity)) {
                webView.loadUrl(URL);
            } else {
                loadOfflinePage();
            }
            // Set only after the first page load has been started.
            isInitialized = true;
        }
    }

    private static boolean isExternalLink(String url) {
        if (url == null || url.isEmpty()) return false;
        
        // Both sides are lowercased and trimmed so matching ignores case and stray spaces.
        String lowerCaseUrl = url.toLowerCase().trim();
        String homeUrl = URL.toLowerCase().trim();

        // The home address itself (optionally with a query string) is not an external link
        if (lowerCaseUrl.equals(homeUrl) || lowerCaseUrl.startsWith(homeUrl + "?")) {
            return false;
        }
        
        for (String externalLink : EXTERNAL_LINKS) {
            String lowerCaseExternal = externalLink.toLowerCase().trim();
            
            if (lowerCaseUrl.equals(lowerCaseExternal)) return true;
            if (lowerCaseUrl.startsWith(lowerCaseExternal)) return true;

            try {
                Uri uri = Uri.parse(url);
                Uri externalUri = Uri.parse(externalLink);
                
                String host = uri.getHost();
                String externalHost = externalUri.getHost();
                
                if (host != null && externalHost != null) {
                    String cleanHost = host.toLowerCase().replace("www.", "");
                    String cleanExternalHost = externalHost.toLowerCase().replace("www.", "");
                    
                    if (cleanHost.equals(cleanExternalHost)) {
                        String path = uri.getPath() != null ? uri.getPath().toLowerCase() : "";
                        String externalPath = externalUri.getPath() != null ? externalUri.getPath().toLowerCase() : "";
                        
                        if (externalPath.isEmpty() || externalPath.equals("/") || path.startsWith(externalPath)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // Ignore parsing errors
            }
        }
        return false;
    }

    private static boolean isSocialMediaLink(String url) {
        String lowerUrl = url.toLowerCase();
        // Substring test anywhere in the url, including path and query.
        return lowerUrl.contains("whatsapp.com") || 
               lowerUrl.contains("wa.me") ||
               lowerUrl.contains("t.me") ||
               lowerUrl.contains("telegram.me") ||
               lowerUrl.contains("instagram.com") ||
               lowerUrl.contains("youtube.com") ||
               lowerUrl.contains("youtu.be") ||
               lowerUrl.contains("linkedin.com") ||
               lowerUrl.contains("twitter.com") ||
               lowerUrl.contains("tiktok.com") ||
               lowerUrl.contains("rubika.ir") ||
               lowerUrl.contains("eitaa.com") ||
               lowerUrl.contains("facebook.com");
    }

    private static void openSocialMediaLink(String url, Activity activity) {
        String packageName = null;
        String lowerUrl = url.toLowerCase();
        
        // The first branch that matches picks the app; these are the same substrings
        // isSocialMediaLink tests, so a package is always chosen when called from the client.
        if (lowerUrl.contains("whatsapp.com") || lowerUrl.contains("wa.me")) {
            packageName = "com.whatsapp";
        } else if (lowerUrl.contains("t.me") || lowerUrl.contains("telegram.me")) {
            packageName = "org.telegram.messenger";
        } else if (lowerUrl.contains("instagram.com")) {
            packageName = "com.instagram.android";
        } else if (lowerUrl.contains("youtube.com") || lowerUrl.contains("youtu.be")) {
            packageName = "com.google.android.youtube";
        } else if (lowerUrl.contains("linkedin.com")) {
            packageName = "com.linkedin.android";
        } else if (lowerUrl.contains("twitter.com")) {
            packageName = "com.twitter.android";
        } else if (lowerUrl.contains("tiktok.com")) {
            packageName = "com.zhiliaoapp.musically";
        } else if (lowerUrl.contains("rubika.ir")) {
            packageName = "ir.resaneh1.rubika";
        } else if (lowerUrl.contains("eitaa.com")) {
            packageName = "ir.eitaa.messenger";
        } else if (lowerUrl.contains("facebook.com")) {
            packageName = "com.facebook.katana";
        }
        
        // Try to open with specific app, fallback to browser
        if (packageName != null) {
            try {
                // The launch intent serves only to learn whether the app is installed; it is then
                // replaced by a view intent for this url limited to that package. A missing app or
                // any start failure falls through to the browser.
                Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (appIntent != null) {
                    appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName);
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(appIntent);
                    return;
                }
            } catch (Exception e) {
                // Fallback to browser
            }
        }
        
        openInBrowser(url, activity);
    }

    /**
     * Starts an implicit view intent with no extra flags.
     */
    static void openInBrowser(String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    public static AdvancedWebView getWebView() {
        return webView;
    }

    /**
     * Repeat calls do nothing; afterwards getWebView returns null and the load methods do nothing
     * until the next initialization.
     */
    public static void destroyWebView() {
        if (webView != null) {
            webView.onDestroy();
            webView = null;
            isInitialized = false;
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The asset page counts as an app page for the bridge, so its script can call reloadPage or
     * openNetworkSettings.
     */
    public static void loadOfflinePage() {
        if (webView != null) {
            webView.loadUrl("file:///android_asset/offline.html");
        }
    }

    /**
     * Does nothing before initialization or after destroyWebView.
     */
    public static void checkConnectionAndLoad(Context context) {
        if (webView != null) {
            if (isNetworkAvailable(context)) {
                webView.loadUrl(URL);
            } else {
                loadOfflinePage();
            }
        }
    }
}
