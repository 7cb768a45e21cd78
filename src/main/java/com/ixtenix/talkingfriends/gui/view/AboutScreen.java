/*
 * Shows the about screen inside a host container. Activation inflates the info layout, picks which
 * buttons to show from the "prefs" preferences, child mode and upgrade state, and loads the
 * localized about page into a WebView. Deactivation removes the listeners, hides and empties the
 * container, logs a close event and stops the lifecycle handler. The listener classes in this
 * package keep a reference to the screen and use its proxy, label and upgradeUrl; close, settings
 * and upgrade end by calling deactivate. The container's child count serves as the guard against
 * activating twice.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixtenix.funnetworks.ui.ToggleView;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.ScreenLifecycleHandler;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class AboutScreen extends ToggleView {
    
    /**
     * Host activity; the listeners in this package use it to start activities, show dialogs and
     * reach the data store.
     */
    protected MainProxy proxy;
    
    /**
     * Passed as the format argument to the Facebook URL template in FacebookClickListener.
     */
    protected String label;
    
    private String pageUrl;
    
    /**
     * When non-null, canActivate reads the page itself and inserts this markup before the closing
     * html tag instead of loading pageUrl.
     */
    private String aboutHtml;
    
    private int containerId;
    
    /**
     * Package-private so UpgradeClickListener can read it; it is reread from preferences on each
     * activation, and null hides the upgrade button.
     */
    String upgradeUrl;
    
    private boolean iapuDisabled;
    
    /**
     * Created and started in canActivate, then stopped and set to null in canDeactivate, so each
     * deactivation must follow a successful activation.
     */
    private ScreenLifecycleHandler screenHelper;
    
    private AboutScreen(String pageUrl, MainProxy proxy, int containerId, String label) {
        this.proxy =proxy;
        this.containerId = containerId;
        this.label = label;
        this.pageUrl = pageUrl;
    }
    
    /**
     * The localized asset path is resolved once, here, from the locale that is current when the
     * screen is built.
     */
    public AboutScreen(MainProxy proxy, int containerId, String label, boolean disableIapu) {
        this("file:///android_asset/" + resolveLocalizedPath("info/about.html", proxy), proxy, containerId, label);
        this.iapuDisabled = disableIapu;
    }

    /**
     * Returns genericPath unchanged for English or when no localized asset opens. Example:
     * language "de" and country "AT" try "info/about-de-rAT.html" and then "info/about-de.html".
     */
    private static String resolveLocalizedPath(String genericPath, Activity activity) {
        
        String resolvedPath = genericPath;
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        
        // English always uses the generic path, without touching the assets.
        if (!language.equals("en")) {
            
            String[] languagePaths = {
                    buildLocalizedPath(genericPath, language, country),
                    buildLocalizedPath(genericPath, language, null),
            };
            
            // The country-specific candidate comes first, so it wins over the language-only file
            // when both exist.
            for (String path : languagePaths) {
                try {
                    // Opening throws IOException when the asset is missing, so a successful open
                    // is the existence test.
                    activity.getAssets().open(path);
                    resolvedPath = path;
                    break;

                } catch (IOException ex) {
                    // do nothing
                }
            }
        }
        return resolvedPath;
    }

    /**
     * Inserts "-language" and "-rCOUNTRY" before the last dot; for example "info/about.html" with
     * "fr" and null gives "info/about-fr.html". genericPath must contain a dot, or the substring
     * call throws.
     */
    private static String buildLocalizedPath(String genericPath, String language, String country) {
        // With both parts null, the path is returned unchanged.
        if (language != null || country != null) {
            int index = genericPath.lastIndexOf(".");
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(genericPath.substring(0, index));

            if (language != null) {
                pathBuilder.append("-").append(language);                
            }
            if (country != null) {
                pathBuilder.append("-r").append(country);
            }
            
            pathBuilder.append(genericPath.substring(index));
            genericPath = pathBuilder.toString();
        }
        return genericPath;
    }

    @Override
    protected final boolean canActivate() {
        ViewGroup v = (ViewGroup)proxy.findViewById(containerId);
        // A non-empty container means the screen is already shown, so the call refuses instead of
        // inflating a second copy.
        if (v.getChildCount() > 0) {
            return false;
        }
        screenHelper = new ScreenLifecycleHandler(this);
        screenHelper.onStart();
        proxy.getLayoutInflater().inflate(R.layout.info, v);
        
        SharedPreferences prefs = proxy.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Reread on every activation, so a URL stored after construction is picked up the next
        // time the screen opens.
        upgradeUrl = prefs.getString("iapuUrl", null);
        
        // populate buttons
        if (prefs.contains("aboutFBUrl") && !TalkingFriendsApplication.isChildMode()) {
            
            // The Facebook, Twitter and mail buttons are each shown only when their preference key
            // exists and child mode is off; otherwise they are set to GONE.
            ImageView imageView = (ImageView)proxy.findViewById(R.id.facebookButton);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnTouchListener(new FacebookClickListener(this, prefs));
            
        } else {
            ImageView imageView = (ImageView)proxy.findViewById(R.id.facebookButton);
            imageView.setVisibility(View.GONE);
        }
        
        if (prefs.contains("aboutTWUrl") && !TalkingFriendsApplication.isChildMode()) {

            ImageView imageView = (ImageView)proxy.findViewById(R.id.twitterButton);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnTouchListener(new TwitterClickListener(this, prefs));
            
        } else {
            ImageView imageView = (ImageView)proxy.findViewById(R.id.twitterButton);
            imageView.setVisibility(View.GONE);
        }
        
        if (prefs.contains("subscriptionEmail") && !TalkingFriendsApplication.isChildMode()) {
            
            ImageView imageView = (ImageView)proxy.findViewById(R.id.mailButton);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnTouchListener(new MailClickListener(this));
        } else {
            ImageView imageView = (ImageView)proxy.findViewById(R.id.mailButton);
            imageView.setVisibility(View.GONE);
        }

        // All three conditions must hold: a stored URL, no disable flag from the constructor, and
        // the data store reporting that an upgrade is possible.
        if (upgradeUrl != null && !iapuDisabled && proxy.getDataStore().canUpgrade()) {

            ImageView imageView = (ImageView) proxy.findViewById(R.id.iapuButton);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnTouchListener(new UpgradeClickListener(this));
        } else {
            ImageView imageView = (ImageView) proxy.findViewById(R.id.iapuButton);
            imageView.setVisibility(View.GONE);
        }

        // Settings is the one button that is made visible with no condition.
        ImageView imageView = (ImageView)proxy.findViewById(R.id.settingsButton);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnTouchListener(new SettingsClickListener(this));
        
        // The container consumes every touch that no child handles, so touches do not fall through
        // to views underneath.
        v.setOnTouchListener(new IgnoreTouchListener());
        
        // load webview
        WebView web = (WebView)v.findViewById(R.id.infoWeb);
        web.setBackgroundColor(Color.TRANSPARENT);
        if (aboutHtml == null) {
            web.setWebViewClient(new AboutWebViewClient(this));
            web.loadUrl(pageUrl);
        } else {
            // A plain client keeps every link inside the WebView and does no extra reloads.
            web.setWebViewClient(new WebViewClient());
            StringBuilder pageBuilder = new StringBuilder();
            try {
                // The asset name is pageUrl without its prefix, read line by line as UTF-8.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        proxy.getAssets().open(pageUrl.replace("file:///android_asset/", "")),
                        "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    pageBuilder.append(line + "\n");
                }
                reader.close();
                           
            } catch (Exception ex) {
                // On a read failure, whatever was read before the error is still loaded below.
                ex.printStackTrace();
            }
            // The base URL lets relative links in the page resolve against the info asset folder;
            // if the page has no "</html>", aboutHtml is not inserted.
            web.loadDataWithBaseURL(
                    "file:///android_asset/info/",
                    pageBuilder.toString().replace("</html>",
                            "<div class=\"outfit7about\">" + aboutHtml + "</div></html>"),
                    "text/html",
                    "UTF-8",
                    null);
        }
        // Resets the scroll position so the page starts at the top on every activation.
        web.scrollTo(0, 0);
        
        // add listeners
        
        // close
        imageView = (ImageView)proxy.findViewById(R.id.infoClose);
        imageView.setOnTouchListener(new CloseClickListener(this));
        
        // image
        imageView = (ImageView)proxy.findViewById(R.id.infoBg);
        imageView.setImageDrawable(
                proxy.getResources().getDrawable(R.drawable.info_background));
        
        // The container is made visible only after all the content and listeners are in place.
        v.setVisibility(View.VISIBLE);
        
        return true;
    }

    @Override
    protected final boolean canDeactivate() {
        // Clears the listeners and views that canActivate set up, then stops the lifecycle
        // handler; it always reports success.
        ViewGroup v = (ViewGroup)proxy.findViewById(containerId);
        v.setOnTouchListener(null);
        
        // close button has listener on actual view, must remove
        ImageView imageView = (ImageView)proxy.findViewById(R.id.infoClose);
        // Looked up through proxy before the views are removed below, while the close view can
        // still be found.
        imageView.setOnTouchListener(null);
        
        v.setVisibility(View.GONE);
        
        // need to explicitly null listeners on the actual views
        View buttonView = v.findViewById(R.id.facebookButton);
        // Each button is cleared, visible or not, because canActivate may have attached a listener
        // to any of them.
        buttonView.setOnTouchListener(null);
        
        buttonView = v.findViewById(R.id.twitterButton);
        buttonView.setOnTouchListener(null);
        
        buttonView = v.findViewById(R.id.mailButton);
        buttonView.setOnTouchListener(null);

        buttonView = v.findViewById(R.id.iapuButton);
        buttonView.setOnTouchListener(null);
        
        if (v.getChildCount() > 0) {
            // Emptying the container lets the child-count check in canActivate pass on the next
            // activation.
            v.removeAllViews();
        }
        
        // Logged on every call, whichever control led to the deactivation.
        FlurryHelper.logEvent("AboutScreen", "clicked", "close");

        // Fails if canActivate never ran, because screenHelper is only created there.
        screenHelper.onStop();
        screenHelper = null;
        
        return true;
    }

}
