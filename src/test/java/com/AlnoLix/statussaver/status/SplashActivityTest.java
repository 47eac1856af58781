/*
 * Robolectric tests of SplashActivity's start against StandInServer on port 8383. With the server
 * up, the splash stores the ad config in the default preferences and opens MainActivity through an
 * interstitial. With the server stopped, or with no active network, it still opens MainActivity.
 * nextActivity polls the splash's started activities while advancing the main looper, so a reply
 * that needs real time to arrive can reach the activity.
 */
package com.AlnoLix.statussaver.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(8383);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper until the splash starts an activity; null if none within the limit. */
    private static Intent nextActivity(SplashActivity splash, long limitMs) throws InterruptedException {
        // The limit is wall-clock time: each round advances the looper 50 ms and sleeps 20 ms of
        // real time, so 10_000 gives the request about ten seconds.
        long end = System.currentTimeMillis() + limitMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** The config is stored under AdPrefs' keys; ads on, so the splash goes on through the interstitial. */
    @Test
    public void storesConfigAndOpensMainThroughInterstitial() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextActivity(splash, 10_000);

        assertNotNull("main screen not started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A non-null interstitialAd shows the splash tried the interstitial, since key_is_ad_show
        // is "true".
        assertNotNull("the interstitial was not tried", splash.interstitialAd);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        assertEquals("true", prefs.getString("key_is_ad_show", null));
        assertEquals("1", prefs.getString("ad_show_sequence", null));
        assertEquals("standin-admob-inter", prefs.getString("admob_inter", null));
        assertEquals("standin-fb-native", prefs.getString("fb_native", null));
        // The splash finishes itself after starting the main screen.
        assertTrue(splash.isFinishing());
    }

    /** An error from the config address, and no network at all: both reach the main screen after the splash delay. */
    @Test
    public void errorAndOfflineGoOnToMainAfterTheDelay() throws Exception {
        // With the server stopped the config request fails; the splash must still go on, and no
        // interstitial is tried.
        StandInServer.stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = nextActivity(splash, 10_000);
            assertNotNull("an error must still open the main screen", next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertNull("no ad without settings", splash.interstitialAd);
        } finally {
            StandInServer.start(8383);
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the splash skip the config request and only wait its
        // delay.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Nothing has started at 1400 ms of looper time, and the main screen has after 200 ms
        // more, so the offline delay lies past 1.4 s and within 1.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull("offline waits 1.5 s", shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // key_is_ad_show is still unset, so no config was stored.
        assertNull("offline sends no config request", PreferenceManager.getDefaultSharedPreferences(splash).getString("key_is_ad_show", null));
    }
}
