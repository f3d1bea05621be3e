/*
 * Stand-in for the AdvancedWebView library (im.delight.android.webview), which no registry here
 * serves. It holds only the members that this app calls: a WebView whose page events and
 * downloads reach one Listener.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener mListener;

    public AdvancedWebView(Context context) {
        super(context);
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (mListener != null) {
                mListener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        mListener = listener;
    }

    /**
     * Page starts, finishes and main-frame errors go to the given client, then to the listener;
     * the client alone decides which URLs load.
     */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
                if (mListener != null) mListener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (mListener != null) mListener.onPageFinished(url);
            }

            // WebViewClient hands only main-frame errors to this form.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
                if (mListener != null) mListener.onPageError(errorCode, description, failingUrl);
            }
        });
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
