/*
 * Checks the splash screen's timing. The launcher intent opens SplashActivity, which plays a GIF
 * and after 8 s starts Act_Main, clears the first-launch flag and finishes itself. A second test
 * shows that leaving the splash stops the hand-over and that returning starts it again. Looper
 * time is advanced to exact offsets from readings of SystemClock taken around setup.
 */
package com.welnetec.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherPlaysGifThenHandsOverToMainAfterEightSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // The 8 s start when onCreate posts them, between these two readings of the clock.
        long beforeCreate = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        long afterCreate = SystemClock.uptimeMillis();

        ImageView image = splash.findViewById(R.id.splashImage);
        // Same bounded poll as RunApp, so GIF decoding that runs off the main thread can finish.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() instanceof GifDrawable);

        // Subtracting the current time counts time already spent. For example, with beforeCreate
        // at 100 and the clock now at 150, it idles 7949 ms to reach 8099, 1 ms before the
        // earliest possible deadline.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(beforeCreate + 7999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // This reaches afterCreate + 8000, the latest time the hand-over could be due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(afterCreate + 8000 - SystemClock.uptimeMillis()));
        assertEquals(Act_Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so reading false proves the splash stored false under this key.
        assertFalse(context.getSharedPreferences("welnetec", Context.MODE_PRIVATE).getBoolean("IsFirstTimeLaunch", true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingSplashStopsHandOverUntilUserReturns() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and stopping before any time passes means the 9 s below run past the 8 s delay
        // while the activity is in the background.
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.restart().resume();
        // A full 8 s after resuming is enough for the hand-over to happen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Act_Main.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
