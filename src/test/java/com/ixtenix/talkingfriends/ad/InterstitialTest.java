package com.ixtenix.talkingfriends.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.chartboost.sdk.ChartBoost;
import com.ixtenix.tomsmessenger.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-page ad after a recording: at most one a run, and none before the interval since the last. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterstitialTest.CachedChartBoost.class, instrumentedPackages = "com.chartboost.sdk")
public class InterstitialTest {

    /** ChartBoost with an interstitial to give. */
    @Implements(ChartBoost.class)
    public static class CachedChartBoost {
        /**
         * Static, so they carry over between tests; the test resets both before starting.
         */
        static volatile int cached, shown;

        @Implementation
        public void cacheInterstitial() {
            cached++;
        }

        @Implementation
        public boolean hasCachedInterstitial() {
            // Always true, so whether an ad is shown depends only on the app's own rules.
            return true;
        }

        @Implementation
        public void showInterstitial() {
            shown++;
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private static void waitForShown(int count) throws InterruptedException {
        // ChartBoost is given 5 s to load before the cached ad is played.
        for (long end = System.currentTimeMillis() + 15000; CachedChartBoost.shown < count; Thread.sleep(10)) {
            // Fails the test if no ad is shown within 15 s.
            assertTrue("not shown", System.currentTimeMillis() < end);
            // Runs the work posted to the main thread, where the show is triggered.
            shadowOf(getMainLooper()).idle();
        }
    }

    private static Main started() {
        return Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
    }

    @Test
    public void theInterstitialIsNotShownAgainBeforeItsInterval() throws Exception {
        // The counters are static, so they are zeroed before any Main starts.
        CachedChartBoost.cached = CachedChartBoost.shown = 0;
        Main first = started();
        first.fetchInterstitialAd();
        waitForShown(1);
        long shownAt = prefs().getLong("Interstital.lastInterstitialShown", 0);
        assertTrue(shownAt > 0);

        // A new run within the 300 s asks for no ad; once they have passed, it does.
        Main next = started();
        next.fetchInterstitialAd();
        shadowOf(getMainLooper()).idle();
        // Still 1: the second run did not ask for an ad within the interval.
        assertEquals(1, CachedChartBoost.cached);
        // Moves the last show 301 s back, just past the 300 s interval.
        prefs().edit().putLong("Interstital.lastInterstitialShown", shownAt - 301000).commit();
        next.fetchInterstitialAd();
        waitForShown(2);

        // The run that showed one asks for no other, whatever the time.
        prefs().edit().putLong("Interstital.lastInterstitialShown", 0).commit();
        first.fetchInterstitialAd();
        shadowOf(getMainLooper()).idle();
        // Still 2 even with the timestamp cleared, because this run has already shown an ad.
        assertEquals(2, CachedChartBoost.cached);
    }
}
