package com.welnetec.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import im.delight.android.webview.AdvancedWebView;

/**
 * All listener callbacks below are empty, so no page event ever changes what this screen does.
 */
public class SplashActivity extends AppCompatActivity implements AdvancedWebView.Listener {
    // Splash screen duration in milliseconds (8 seconds)
    private static final int SPLASH_DURATION = 8000;
    
    private PrefManager prefManager;
    private final Handler handler = new Handler();
    private Runnable openMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        prefManager = new PrefManager(this);
        ImageView splashImage = findViewById(R.id.splashImage);

        // Load and play GIF without cache
        Glide.with(this)
            .asGif()
            .load(R.drawable.sp)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(splashImage);

        // After 8000 ms the first-launch flag is cleared and the main screen starts. finish() then
        // takes the splash off the back stack, so Back cannot return to it. Leaving the splash
        // cancels the wait and coming back to it starts the 8000 ms again.
        openMain = () -> {
            prefManager.setFirstTimeLaunch(false);
            startActivity(new Intent(SplashActivity.this, Act_Main.class));
            finish();
        };
        handler.postDelayed(openMain, SPLASH_DURATION);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(openMain);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(openMain, SPLASH_DURATION);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }
}
