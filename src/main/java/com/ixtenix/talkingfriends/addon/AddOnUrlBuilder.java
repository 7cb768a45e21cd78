/*
 * Builds download URLs for add-on previews, icons, animations, category icons, backgrounds and
 * images by joining the base URL, a folder, an id, the asset version and a suffix taken from the
 * add-on data. load copies the base URL, asset version, add-on limit and category flag into
 * fields, and every builder method reads those fields. So load must run before the URLs are built,
 * and again after the stored settings change.
 */
package com.ixtenix.talkingfriends.addon;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader;

public final class AddOnUrlBuilder {
    private final Context context;
    /**
     * Read by load from AbstractAddOnDownloader.readAnimationHeight(true); it is placed into
     * preview, animation and image names.
     */
    private int assetVersion;
    /**
     * Null until load runs or when "dlBaseUrl" is unset; hasBaseUrl reports which.
     */
    private String baseUrl;
    private int addOnLimit;
    private boolean showCategories;
    
    public AddOnUrlBuilder(Context context) {
        this.context = context;
    }
    
    public final void load() {
        assetVersion = AbstractAddOnDownloader.readAnimationHeight(true);
        final SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
        // Defaults to 2 when the preference is unset; showCategories defaults to true.
        addOnLimit = prefs.getInt("addonLimit", 2);
        baseUrl = prefs.getString("dlBaseUrl", null);
        showCategories = prefs.getBoolean("storeInventory.showCategories", true);
    }
    
    /** The grid loader replaced the settings: they are read again. */
    public final void reset() {
        load();
    }

    public final int getAddOnLimit() {
        return addOnLimit;
    }
    
    public final boolean getShowCategories() {
        return showCategories;
    }

    /** The wardrobe shows no gold coin store: pref "storeInventory.showCategories" is false. */
    public final boolean isGoldCoinsDisabled() {
        return !showCategories;
    }
    
    /**
     * For base B, preview folder p, id x, version 2 and preview suffix png, the result is
     * "Bp/x.on.2.a.png"; the base must end with its own separator because none is added.
     */
    public final String previewUrl(AddOn addOn) {
        return new StringBuilder().append(baseUrl)
                .append(addOn.getPreviewFolder())
                .append("/")
                .append(addOn.getId())
                .append(".on.").append(assetVersion).append(".a.")
                .append(addOn.getPreviewOnUrl())
                .toString();
    }

    /**
     * Icon names carry the fixed ".148." part instead of the asset version, as do category icons.
     */
    public final String iconUrl(AddOn addOn) {
        return new StringBuilder().append(baseUrl)
                .append(addOn.getIconFolder())
                .append("/")
                .append(addOn.getId())
                .append(".148.")
                .append(addOn.getIconUrl())
                .toString();
    }
    
    /**
     * Only this builder has a fallback for a null base URL: the "assetsURLPrefix" preference, or
     * TalkingFriendsApplication.deviceId when that is unset.
     */
    public final String animationUrl(AddOn addOn, String selectedUrls) {
        String prefix = baseUrl;
        if (prefix == null) {
            final SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
            prefix = prefs.getString("assetsURLPrefix", TalkingFriendsApplication.deviceId);
        }
        // A null selection uses the add-on's own animation suffix; e.g. base B, folder f, id x,
        // version 2 and suffix z give "Bf/x.2.a.z".
        final String safeUrls = selectedUrls == null ? addOn.getAnimationUrls() : selectedUrls;
        return new StringBuilder().append(prefix)
                .append(addOn.getAnimationFolder())
                .append("/")
                .append(addOn.getId())
                .append(".")
                .append(assetVersion)
                .append(".a.")
                .append(safeUrls)
                .toString();
    }
    
    public final String categoryIconUrl(AddOnCategory category) {
        return new StringBuilder().append(baseUrl)
                .append(category.getFolder())
                .append("/")
                .append(category.getId())
                .append(".148.")
                .append(category.getIconUrl())
                .toString();
    }
    
    public final String backgroundUrl(String imgName) {
        return new StringBuilder().append(baseUrl)
                .append("background")
                .append("/")
                .append(imgName)
                .toString();
    }
    
    /**
     * Returns a file name only, with no base URL prepended.
     */
    public final String imageUrl(String name, boolean pointX, boolean removeHeight) {
        String top = "";
        // With removeHeight true the result is name plus ".jpg"; otherwise pointX true inserts
        // ".480.a" and false inserts the asset version, e.g. version 2 gives "name.2.a.jpg".
        if (!removeHeight) {
            top = ("." + (pointX ? "480" : assetVersion)) + ".a";
        }
        return new StringBuilder().append(name)
                .append(top)
                .append(".jpg")
                .toString();
    }
    
    public final boolean hasBaseUrl() {
        return baseUrl != null;
    }
}
