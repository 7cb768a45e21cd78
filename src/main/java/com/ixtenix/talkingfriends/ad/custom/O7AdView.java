/*
 * Banner view that fetches an image ad on a background thread and shows it as HTML in one of two
 * WebViews, then swaps them with a two-stage flip. nextAd guards and runs the fetch, reports to
 * the listener, and starts flip1 on the UI thread; flip1's end swaps the attached WebView and
 * starts flip2, whose end toggles loadingWebView1. Touches on the WebViews and on the transparent
 * cover above them go to onTouch, which shades the area on press and opens the ad's action URL
 * through processAdClick on release. The volatile flags are shared between the fetch thread and
 * the UI thread.
 */
package com.ixtenix.talkingfriends.ad.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.news.NewsController;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.IntentConfigurer;
import com.ixtenix.funnetworks.util.JsonUtils;
import com.ixtenix.funnetworks.util.IntentHelper;
import com.ixtenix.funnetworks.util.UriOpenResult;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.ui.SystemUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class O7AdView extends RelativeLayout implements View.OnTouchListener {

    static final String TAG = O7AdView.class.getName();
    private static final int BACKGROUND_COLOR = Color.TRANSPARENT;

    /**
     * Put before the device identifier before SHA-1 hashing, so the sent cid parameter is a hash
     * and not the raw identifier.
     */
    private static final String DID_HASH_PREFIX = "DID_HASH_PREFIX_PLACEHOLDER";

    /**
     * This flag prevents multiple ad 'downloading' operations from executing
     * simultaneously.
     */
    volatile boolean downloadingAd;

    /**
     * This flag signals that an ad redirection operation is currently in
     * progress. It implies disabled touch events on ad area.
     */
    private volatile boolean adRedirectionInProgress = false;

    /**
     * This flag prevents (ignores) multiple ad-click processing operations from
     * executing simultaneously.
     */
    private volatile boolean processingAdClick = false;

    /**
     * Gets onOk and onFailed; in nextAd these are called from the background fetch thread, not the
     * UI thread, except for the immediate rejections.
     */
    O7AdListener listener;

    private boolean provideAdditionalParameters;
    private String adServerUrl;

    /**
     * Banner size in density-independent units, chosen in the constructor and multiplied by screen
     * density in displayAdInWebView.
     */
    int AD_WIDTH;
    int AD_HEIGHT;

    /**
     * Transparent layer kept on top of the attached WebView; its touches reach the non-WebView
     * branch of onTouch.
     */
    LinearLayout webViewCover;
    WebView webView1;
    WebView webView2;

    /**
     * flip1 turns 0 to 90 degrees, leaving the view edge-on; flip2 turns 270 to 360, which
     * finishes the turn to face-on again.
     */
    FlipAnimation flip1;
    FlipAnimation flip2;

    Activity activity;

    /**
     * the last downloaded ad.
     */
    Ad ad;

    /**
     * Specifies whether webView1 or webView2 is preparing to be displayed (the
     * other one will be removed).
     */
    boolean loadingWebView1;

    /**
     * Only webView2 is attached at first; webView1 is first attached by the flip listener after an
     * ad loads.
     */
    @SuppressWarnings("deprecation")
    public O7AdView(Activity context, String adServerUrl,
            boolean provideAdditionalParameters, O7AdListener listener,
            int displayWidth) {

        super(context);

        this.activity = context;
        this.adServerUrl = adServerUrl;
        this.provideAdditionalParameters = provideAdditionalParameters;
        this.listener = listener;

        // Standard IAB ad sizes: 728 x 90, 468 x 60, 320 x 50.
        if (displayWidth >= 728) {
            // Picks the largest size that fits: displayWidth 600 fails 728, passes 468, giving 468
            // x 60.
            AD_WIDTH = 728;
            AD_HEIGHT = 90;
        } else if (displayWidth >= 468) {
            AD_WIDTH = 468;
            AD_HEIGHT = 60;
        } else {
            AD_WIDTH = 320;
            AD_HEIGHT = 50;
        }

        webView1 = createWebView();
        webView2 = createWebView();
        // Added before the cover, so the cover is drawn above it and gets touches first.
        addView(webView2);

        webViewCover = new LinearLayout(context);
        webViewCover.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webViewCover.setBackgroundColor(BACKGROUND_COLOR);
        webViewCover.setOnTouchListener(this);
        addView(webViewCover);
    }

    /**
     * Causes this ad view to display the next Outfit7 ad.
     * 
     * <BR>
     * No request will be executed if there is already an ongoing one. In that
     * case, {@code OnFailed} will be called immediately.
     */
    public void nextAd() {

        // Rejections pass a null exception to onFailed and leave downloadingAd unchanged.
        if (downloadingAd) {
            Log.v(TAG, "Cannot request new ad. Some ad loading is already in progress.");
            listener.onFailed(this, "Cannot request new ad. Some ad loading is already in progress.", null);
            return;
        } else if (processingAdClick) {
            Log.v(TAG, "Cannot request new ad. Ad click processing is in progress.");
            listener.onFailed(this, "Cannot request new ad. Ad click processing is in progress.", null);
            return;
        }

        // prevent any concurrent loading
        downloadingAd = true;

        // The fetch runs off the UI thread; only the animation start is posted back to it.
        Thread thread = new Thread() {

            @Override
            public void run() {

                FutureTask<Ad> ftAd = new FutureTask<Ad>(new AdFetchTask(O7AdView.this));

                try {
                    // run() executes the task on this thread before get is reached, so get returns
                    // the finished result or rethrows the task's exception wrapped in
                    // ExecutionException.
                    ftAd.run();

                    ad = ftAd.get(30, TimeUnit.SECONDS);
                    // Cleared before the listener calls, so a listener may request the next ad
                    // straight away.
                    downloadingAd = false;

                    if (ad == null) {
                        listener.onFailed(O7AdView.this, null, null);
                    } else {
                        listener.onOk(O7AdView.this);
                        // Built on the UI thread because the pivot reads the current width and
                        // height and startAnimation touches the view.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                createFlipAnimations();
                                O7AdView.this.startAnimation(flip1);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including a timeout or a task exception, clears the flag so
                    // later nextAd calls are not rejected forever.
                    downloadingAd = false;
                    listener.onFailed(
                            O7AdView.this,
                            "An exception occured while loading ad.", e);
                    Log.e(TAG, "An exception occured while loading ad.", e);
                }
            }
        };

        thread.start();
    }

    /**
     * Downloads and returns an ad from the Outfit7 AdServer.
     * 
     * <BR>
     * This method should not be called directly on the main thread.
     * 
     * @return the Ad downloaded from the Outfit7 AdServer, or {@code null} if
     *         no ad is available or an error occurred.
     */
    final Ad getAdFromAdServer() {

        Ad ad = null;

        String userAgent = TalkingFriendsApplication.getUserAgent();

        // A missing or unreadable asset gives null grid data, which is still passed on to
        // buildInventoryParams.
        String gridData;
        try {
            gridData = FunNetworkUtils.readAsset(
                    TalkingFriendsApplication.getInstance(), "gridData");
        } catch (IOException e1) {
            gridData = null;
        }
        String postBody = "ia=" + FunNetworkUtils.buildInventoryParams(activity, gridData);

        String adServerUrl = assembleAdRequestUrl(TalkingFriendsApplication.getInstance());

        Log.v(TAG, "Outfit7 ad server URL: " + adServerUrl + ", postBody: "
                + postBody);

        String jsonContent = null;
        try {
            // The response must be a JSON object holding an "ad" object with "actionURL" and
            // "imageURL" strings; a missing key throws, is logged below, and null is returned.
            jsonContent = JsonUtils.execute(NetworkUrls.toApps2Host(adServerUrl,
                    NetworkUrls.isApps2Enabled(activity)), postBody, false,
                    userAgent);

            JSONObject o = new JSONObject(jsonContent);
            JSONObject adJson = o.getJSONObject("ad");

            String actionUrl = NetworkUrls.toApps2Host(adJson.getString("actionURL"),
                    NetworkUrls.isApps2Enabled(activity));
            String imageUrl = NetworkUrls.toApps2Host(adJson.getString("imageURL"),
                    NetworkUrls.isApps2Enabled(activity));

            // When the action URL yields a redirect that the wardrobe view cannot parse into an
            // add-on, the activity is told it is hidden and no ad is made; the activity must
            // implement MainProxy, or the cast throws and is caught below.
            if (NewsController.extractRedirectUrl(actionUrl) != null) {
                if (((MainProxy) activity).getWardrobeView()
                        .parseAddOnLink(NewsController.extractRedirectUrl(actionUrl)) == null) {
                    // Ad for non-existent wardrobe item.
                    Log.v(TAG,
                            "Outfit7 ad is for non-existent wardrobe item! Grid will be rechecked.");
                    ((MainProxy) activity).onHidden();

                    // ad is still null at this point.
                    return ad;
                }
            }
            ad = new ImageAd(imageUrl, actionUrl);
        } catch (Exception e) {
            String msg = "Exception occured while obtaining ad data from: "
                    + adServerUrl;
            if (jsonContent != null) {
                msg = msg + "\nJSON: " + jsonContent;
            }
            Log.v(TAG, msg, e);
        }

        return ad;
    }

    /**
     * Builds base URL plus query: w and h are always sent, and locale, package, platform, hashed
     * id, messaging and wifi flags only when provideAdditionalParameters is set. A base with no
     * "?" gets "?w=320&h=50"; one that already has a query gets "&w=320&h=50".
     */
    private String assembleAdRequestUrl(TalkingFriendsApplication app) {

        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue(this, "w", Integer.toString(AD_WIDTH)));
        params.add(new KeyValue(this, "h", Integer.toString(AD_HEIGHT)));

        if (provideAdditionalParameters) {

            params.add(new KeyValue(this, "lc", Locale.getDefault().getLanguage()));

            // app name
            params.add(new KeyValue(this, "appid", app.getPackageName()));

            // platform
            params.add(new KeyValue(this, "platform", "Android"));

            // cid
            String udid = DID_HASH_PREFIX + SystemUtils.getUdid(activity);
            // cid is the 40-character hex SHA-1 of prefix plus device identifier.
            params.add(new KeyValue(this, "cid", sha1(udid)));

            // o7msg
            String o7MsgStr = FunNetworkUtils.isMessagingEnabled(activity) ? "1"
                    : "0";
            params.add(new KeyValue(this, "o7msg", o7MsgStr));

            // wifi
            String wifiStr = FunNetworkUtils.isWifiConnected(activity) ? "true"
                    : "false";
            params.add(new KeyValue(this, "wifi", wifiStr));
        }

        StringBuilder adServerUrl = new StringBuilder();
        String ampOrQuestionMark = this.adServerUrl.indexOf("?") == -1 ? "?"
                : "&";
        adServerUrl.append(this.adServerUrl).append(ampOrQuestionMark);

        for (KeyValue param : params) {
            adServerUrl.append(param.key).append("=").append(param.value)
                    .append("&");
        }

        // Drops the trailing "&"; w and h are always present, so the last character is always "&".
        return adServerUrl.substring(0, adServerUrl.length() - 1);
    }

    /**
     * Returns a lowercase hex SHA-1 of the UTF-8 bytes; any checked exception is rethrown as a
     * RuntimeException.
     */
    private static String sha1(String input) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.reset();
            mDigest.update(input.getBytes("UTF-8"));

            byte[] result = mDigest.digest();
            // Signum 1 keeps the 20-byte digest non-negative, so no minus sign appears.
            BigInteger bi = new BigInteger(1, result);
            String value = bi.toString(16);

            // toString(16) drops leading zeros; a digest starting with byte 0x0A gives 39 hex
            // digits, so one "0" is added to reach 40.
            int dueZeros = 2 * result.length - value.length();
            for (int i = 0; i < dueZeros; i++) {
                value = "0" + value;
            }

            return value;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads an HTML page displaying the given ad into the {@code WebView}
     * that is being prepared for display.
     * 
     * @param ad
     *            Image ad to display in the {@code WebView}.
     */
    final void displayAdInWebView(Ad ad) throws Exception {

        // Any Ad that is not an ImageAd throws ClassCastException to the caller.
        ImageAd imageAd = (ImageAd) ad;

        final StringBuilder html = new StringBuilder();
        // URLs are HTML-escaped for use inside attributes; the image is sized to AD_WIDTH x
        // AD_HEIGHT CSS pixels.
        String imageHtml = "<a href=\"" + htmlAttribute(imageAd.getActionUrl())
                + "\"><img src=\"" + htmlAttribute(imageAd.getImageUrl()) + "\" border=\"0\""
                + " height=\"" + AD_HEIGHT + "\" width=\"" + AD_WIDTH
                + "\"/></a>";
        Log.v(TAG, "HTML Ad string: " + imageHtml);

        html.append("<html>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html "
                + "charset=UTF-8\">");
        html.append("<body style=\"margin: 0;\">").append(imageHtml);
        html.append("</body>").append("</html>");

        // WebView methods are called on the UI thread only.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Loads into the WebView picked by loadingWebView1, which the flip listener later
                // attaches.
                if (loadingWebView1) {
                    webView1.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
                } else {
                    webView2.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
                }
            }
        });

        // Busy-waits in half-second steps until the WebView being loaded reports full progress;
        // this blocks the calling thread, so it must not run on the UI thread.
        while (progressOf(loadingWebView1 ? webView1 : webView2) < 100) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps polling until progress reaches 100.
                Log.e(TAG, null, e);
            }
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Progress is checked again on the UI thread before resizing.
                if ((loadingWebView1 ? webView1 : webView2).getProgress() >= 100) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay()
                            .getMetrics(metrics);

                    // calculate new ad size (using density)
                    int newAdWidth = (int) (metrics.density * AD_WIDTH);
                    int newAdHeight = (int) (metrics.density * AD_HEIGHT);

                    // Needs non-null layout params, so the view must already have them, for
                    // example by having been added to a parent.
                    ViewGroup.LayoutParams lParams = getLayoutParams();
                    lParams.width = newAdWidth;
                    lParams.height = newAdHeight;
                    setLayoutParams(lParams);
                }
            }
        });
    }

    /** Reads the page progress of the given WebView on the UI thread. */
    private int progressOf(final WebView webView) throws Exception {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; get blocks until it has run.
        FutureTask<Integer> progress = new FutureTask<Integer>(new Callable<Integer>() {

            @Override
            public Integer call() {
                return webView.getProgress();
            }
        });
        activity.runOnUiThread(progress);
        return progress.get();
    }

    private static String htmlAttribute(String value) {
        // null becomes an empty string so the attribute is still well formed.
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    private WebView createWebView() {

        WebView webView = new WebView(activity);
        webView.setBackgroundColor(BACKGROUND_COLOR);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        WebSettings pageSettings = webView.getSettings();
        pageSettings.setJavaScriptEnabled(true);

        // WebView clicks are handled by the enclosing O7AdView.
        webView.setOnTouchListener(this);

        // Link clicks inside the page are routed to processAdClick instead of being handled only
        // by the WebView.
        webView.setWebViewClient(new WebViewClient() {

            /**
             * Allows processing the link clicks in the AdWebView.
             * <p>
             * Repeated clicks are ignored by the re-entrancy block in
             * {@code processAdClick}.
             * </p>
             * <p>
             * {@inheritDoc}
             * </p>
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // While a new ad is downloading, clicks are swallowed and the URL is not loaded.
                if (downloadingAd) {
                    // while an ad is loading, the URL is not loaded
                    return true;
                }

                view.stopLoading();
                // Runs synchronously here, so its flags are cleared again before this method
                // returns.
                processAdClick(url);
                return false;
            }
        });

        return webView;
    }

    /**
     * Returns true only for a press on the cover that shades it and for a release on the cover. A
     * press that is not consumed means the following release is not delivered here, so while busy
     * no click is processed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean eventHandled = false;

        if (v.equals(webView1) || v.equals(webView2)) {
            // WebView touches only take focus and return false, so the WebView itself handles
            // them.
            v.requestFocusFromTouch();
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // restore ad background color
                unshadeAdArea();

                // process ad-click
                String actionUrl = null;
                if (ad != null) {
                    actionUrl = ad.getActionUrl();
                }
                // With no ad yet, actionUrl stays null and processAdClick only unshades.
                processAdClick(actionUrl);

                eventHandled = true;

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // if ad is being loaded or processed, we do not want
                // to shade the background
                if (downloadingAd || processingAdClick
                        || adRedirectionInProgress) {
                    unshadeAdArea();
                } else {
                    shadeAdArea();
                    eventHandled = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // restore ad background color
                unshadeAdArea();
            }
        }

        return eventHandled;
    }

    /**
     * adRedirectionInProgress rejects re-entry for the whole call; both flags are reset in
     * finally, so an exception while opening cannot leave clicks blocked.
     */
    final void processAdClick(final String actionUrl) {

        // Do not process the action URL if we were already in the process of
        // processing a previous one.
        if (adRedirectionInProgress) {
            return;
        }
        adRedirectionInProgress = true;

        if (!processingAdClick && actionUrl != null) {
            // prevent concurrent ad-click processing
            processingAdClick = true;

            try {
                // Opens the URL in a new task; when the result is O7MSG, a "SmsOpened" event with
                // source "ad" is logged.
                if (IntentHelper.openUri(activity, Uri.parse(actionUrl),
                        new IntentConfigurer() {
                            @Override
                            public void setProperties(Intent intent) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }, -1) == UriOpenResult.O7MSG) {
                    // log analytics event
                    FlurryHelper.logEvent("SmsOpened", "source", "ad");
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occured while processing ad click", e);
            } finally {
                processingAdClick = false;
                adRedirectionInProgress = false;
            }
        } else {
            // re-enable background since no ad click processing has been made
            unshadeAdArea();
            adRedirectionInProgress = false;
        }
    }

    /**
     * Built again for each ad so the pivot matches the view's current size; both halves share one
     * listener that tells them apart by identity with flip1.
     */
    final void createFlipAnimations() {

        Animation.AnimationListener flipListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (animation.equals(flip1)) {
                    // show next ad (from the other WebView)
                    removeAllViews();

                    addView(loadingWebView1 ? webView1 : webView2);
                    addView(webViewCover);

                    // continue flip animation
                    startAnimation(flip2);
                } else {
                    // switch the WebView to be prepared next
                    loadingWebView1 = !loadingWebView1;
                    unshadeAdArea();
                }
            }
        };

        flip1 = new FlipAnimation(this, 0, 90, getWidth() / 2.0f,
                getHeight() / 2.0f, 0.0f, true);
        flip1.setAnimationListener(flipListener);
        flip1.setInterpolator(new AccelerateInterpolator());
        // Accelerating then decelerating halves of 500 ms each give one smooth turn of about a
        // second; fillAfter false keeps no transform after each ends.
        flip1.setDuration(500);
        flip1.setFillAfter(false);

        flip2 = new FlipAnimation(this, 270, 360, getWidth() / 2.0f,
                getHeight() / 2.0f, 0.0f, true);
        flip2.setAnimationListener(flipListener);
        flip2.setInterpolator(new DecelerateInterpolator());
        flip2.setDuration(500);
        flip2.setFillAfter(false);
    }

    private void shadeAdArea() {
        // Alpha 100 of 255 gives black at about 39% opacity.
        int shadedAdColor = Color.argb(100, 0, 0, 0);
        webView2.setBackgroundColor(shadedAdColor);
        webView1.setBackgroundColor(shadedAdColor);
        webViewCover.setBackgroundColor(shadedAdColor);
    }

    /**
     * Restores the transparent background on both WebViews and the cover.
     */
    final void unshadeAdArea() {
        webView1.setBackgroundColor(BACKGROUND_COLOR);
        webView2.setBackgroundColor(BACKGROUND_COLOR);
        webViewCover.setBackgroundColor(BACKGROUND_COLOR);
    }
}
