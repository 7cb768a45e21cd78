/*
 * Tests banner rotation and O7AdView against an HttpServer on a free loopback port, which answers
 * every path with 200 and the current answer string and notes each request URI. The LoadedWebView
 * shadow reports a page as fully loaded once data is given, and throws if it is used off the main
 * looper. Before each test, setUp replaces the ad handler thread and the shared HTTP client by
 * reflection. waitFor runs the main looper until a condition holds, so background results reach
 * the views. The last test checks the weighted turn order of AdManager without any activity.
 */
package com.ixtenix.talkingfriends.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixtenix.talkingfriends.ad.custom.O7AdListener;
import com.ixtenix.talkingfriends.ad.custom.O7AdView;
import com.ixtenix.funnetworks.util.JsonUtils;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banner rotation and the own ad view, with the own ad server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.LoadedWebView.class)
public class AdsTest {

    /** A WebView that is done as soon as a page is given, and, as on a device, is used on the UI thread only. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        /**
         * Set by loadDataWithBaseURL; getProgress reports 100 once it is set and 0 before.
         */
        private boolean loaded;

        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Checked before anything is marked, so a call off the UI thread fails the test at
            // once.
            onUiThread();
            loaded = true;
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected int getProgress() {
            onUiThread();
            return loaded ? 100 : 0;
        }

        private static void onUiThread() {
            // A thread with no looper gets null here, which also fails the check.
            if (Looper.myLooper() != getMainLooper()) {
                throw new IllegalStateException("A WebView method was called off the UI thread");
            }
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Written by the test thread and read on the server thread, hence volatile.
     */
    private volatile String answer;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Every path gets the same answer with status 200, including the image URLs the answer
            // names.
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The default answer is one ad with a click target at /go and an image at /banner.png.
        answer = "{\"ad\":{\"actionURL\":\"" + base + "/go\",\"imageURL\":\"" + base + "/banner.png\"}}";
        // The refresher runs on one static handler thread; an earlier test's activity may hold it.
        AdManager.handlerThread = new HandlerThread("AdManagerHandlerThread");
        AdManager.handlerThread.start();
        // The handler field is private and static, so reflection puts in a Handler on the new
        // thread's looper. The thread must be started first, because getLooper returns null for a
        // thread that is not alive.
        Field handler = AdManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, new Handler(AdManager.handlerThread.getLooper()));
        // The HTTP client is static and has one connection, which an earlier test may have left in use.
        Field client = JsonUtils.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(null, new DefaultHttpClient());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Quitting the looper ends the thread; the next setUp makes a new one.
        AdManager.handlerThread.quit();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 s of real time, checking every 10 ms. In between it runs everything due
        // on the main looper, so results posted from other threads are delivered.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void whenTheFirstProviderHasNoAdTheNextOneIsShown() throws Exception {
        // The ad settings go into the app's jsonResponse file before Main starts, so its ad setup
        // reads them. The own provider entry is the provider constant, a colon and the ad URL.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("jsonResponse", 0)) {
            out.write(("{\"adProviderPriority\":[\"InMobi\",\"" + AdManager.AD_PROVIDER_OUTFIT7 + ":" + base + "/ad\"],"
                    + "\"adProviderWeights\":[60,40],\"adParallelRequests\":1}").getBytes("UTF-8"));
        }
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ViewGroup active = controller.get().findViewById(R.id.adActive);
        // Waits until a banner has been added to the active container.
        waitFor(() -> active.getChildCount() > 0);

        // InMobi sorts first (weight 60) and its stand-in has no ad: the own ad (weight 40) is shown.
        assertTrue(((ViewGroup) active.getChildAt(0)).getChildAt(0) instanceof O7AdView);
        // The message shows the request if the check fails; the own ad is requested at 320 by 50.
        assertTrue(requests.get(0), requests.get(0).startsWith("/ad?w=320&h=50"));
        // Pausing and then running the looper lets the pause's work finish before the test ends.
        controller.pause();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aProviderTheAppDoesNotKnowLeavesTheParallelStartToTheOthers() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("jsonResponse", 0)) {
            // Two provider names the app does not know come first, then the own provider, with
            // three requests at once.
            out.write(("{\"adProviderPriority\":[\"Unknown\",\"Unknown\",\"" + AdManager.AD_PROVIDER_OUTFIT7 + ":" + base + "/ad\"],"
                    + "\"adProviderWeights\":[50,30,20],\"adParallelRequests\":3}").getBytes("UTF-8"));
        }
        // the first banner start in the process asks the providers in parallel: the own one and the offline one
        Field running = AdManager.class.getDeclaredField("nRunning");
        running.setAccessible(true);
        running.set(null, 0);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ViewGroup active = controller.get().findViewById(R.id.adActive);
        // Passes once the own ad arrives, even though the two unknown providers start nothing.
        waitFor(() -> active.getChildCount() > 0);
        controller.pause();
        shadowOf(getMainLooper()).idle();
    }

    private static class Result implements O7AdListener {
        /**
         * volatile so that waitFor on the test thread sees counts set on other threads.
         */
        volatile int ok, failed;

        @Override
        public void onFailed(O7AdView view, String message, Exception e) {
            failed++;
        }

        @Override
        public void onOk(O7AdView view) {
            ok++;
        }
    }

    private O7AdView ownAdView(Main main, Result result) {
        // The width of 320 matches the w=320 in the request.
        O7AdView view = new O7AdView(main, base + "/ad", true, result, 320);
        RelativeLayout holder = new RelativeLayout(main);
        holder.addView(view);
        ((ViewGroup) main.findViewById(R.id.topLevel)).addView(holder);
        return view;
    }

    @Test
    public void ownAdViewLoadsItsAdAndATapOpensItsLink() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Result result = new Result();
        O7AdView view = ownAdView(main, result);
        // Child 1 is the view that takes taps, checked here before any ad has loaded.
        View cover = view.getChildAt(1);

        // A tap before any ad opens nothing and does not block the taps after it.
        tap(cover);
        assertNull(shadowOf(main).getNextStartedActivity());

        view.nextAd();
        waitFor(() -> result.ok == 1);
        // The query carries the size, a word for lc, an app id, platform Android, a 40 hex digit
        // cid, an o7msg of 0 or 1 and a wifi flag.
        assertTrue(requests.get(0), requests.get(0).matches("/ad\\?w=320&h=50&lc=\\w+&appid=[\\w.]+&platform=Android&cid=[0-9a-f]{40}&o7msg=[01]&wifi=(true|false)"));
        WebView page = (WebView) view.getChildAt(0);
        // The page the view builds includes the image URL from the answer.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(base + "/banner.png"));

        // Once an ad is in, the last child takes the tap and opens actionURL with ACTION_VIEW.
        tap(view.getChildAt(view.getChildCount() - 1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "/go", opened.getDataString());
    }

    @Test
    public void aBadAnswerFailsTheLoadAndTheNextLoadStillRuns() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Result result = new Result();
        O7AdView view = ownAdView(main, result);
        // The answer is not JSON, so the load ends in onFailed.
        answer = "<html>no ad</html>";
        view.nextAd();
        waitFor(() -> result.failed == 1);

        answer = "{\"ad\":{\"actionURL\":\"" + base + "/go\",\"imageURL\":\"" + base + "/b.png\"}}";
        view.nextAd();
        waitFor(() -> result.ok == 1);
        // The later success leaves the failure count at 1.
        assertEquals(1, result.failed);
    }

    @Test
    public void anAdForAnUnknownWardrobeItemIsDroppedAndTheGridIsDownloadedAgain() throws Exception {
        // A stored time of the last grid download, which the test expects the dropped ad to
        // remove.
        prefs().edit().putLong("lastGridDownload", 123L).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Result result = new Result();
        O7AdView view = ownAdView(main, result);
        // The click target redirects to the wardrobe with category hats and add-on none, which the
        // app's store does not hold.
        answer = "{\"ad\":{\"actionURL\":\"" + base + "/go?redirectUrl=o7wardrobe%3A%2F%2Fwardrobe%3Fcategory%3Dhats%26addon%3Dnone\","
                + "\"imageURL\":\"" + base + "/b.png\"}}";
        view.nextAd();
        waitFor(() -> result.failed == 1);
        assertEquals(0, result.ok);
        // Dropping the ad also removes lastGridDownload, so the grid is downloaded again.
        assertFalse(prefs().contains("lastGridDownload"));
    }

    @Test
    public void eachProviderHasTurnsByItsWeightAndTheTurnsStartAgainWhenAllAreSpent() {
        // Built with no activity; only the provider list and its rotation are used.
        AdManager manager = new AdManager(null, 0, 0);
        manager.adProviders = new java.util.ArrayList<AdProvider>();
        AdProviderBase light = new Plain(), heavy = new Plain();
        // Weights 1 and 3 of 4, delta 1/4: three turns for the heavy one, one for the light one.
        light.setWeight(0.25f);
        heavy.setWeight(0.75f);
        light.setWeightDelta(0.25f);
        heavy.setWeightDelta(0.25f);
        manager.adProviders.add(light);
        manager.adProviders.add(heavy);
        StringBuilder turns = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Each round lets adProviderCycle order the list, takes the provider placed first and
            // spends one of its turns. After H, H, H, L both providers are spent, and the next
            // four turns repeat the pattern.
            manager.adProviderCycle();
            AdProvider first = manager.adProviders.get(0);
            first.spendShowQuota();
            turns.append(first == heavy ? 'H' : 'L');
        }
        assertEquals("HHHLHHHL", turns.toString());
    }

    /**
     * A provider with no view that never gets an ad, so only the weights kept by AdProviderBase
     * decide its turns.
     */
    private static class Plain extends AdProviderBase {
        @Override
        public View getAdView() {
            return null;
        }

        @Override
        public boolean requestFreshAd() {
            return false;
        }
    }
}
