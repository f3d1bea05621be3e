/*
 * Launches the app as the launcher would and prints what each screen shows, without asserting
 * anything. It starts the splash, waits for its GIF, advances the main looper 8 s so the splash
 * starts the next activity, then builds that activity and prints the WebView's URL.
 */
package com.welnetec.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher and prints what each screen shows (mvn -B test -Dtest=RunApp). */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves to whichever activity the manifest marks as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch);
        ImageView image = splash.findViewById(R.id.splashImage);
        // Polls at most 100 times at 50 ms, about 5 s of real time. Sleeping lets background
        // decoding finish, and idle runs the result it posts to the main thread.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println(splash.getClass().getSimpleName() + " shows " + image.getDrawable().getClass().getName());
        // Moves looper time far enough for the splash's delayed hand-over to fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        System.out.println(main.getClass().getSimpleName() + " shows " + WebViewManager.getWebView().getUrl());
    }

    private static Activity start(Intent intent) throws Exception {
        // Builds whatever activity class the intent names, found by reflection from its component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
