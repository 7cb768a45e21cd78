/*
 * Background for the user's own photo, with the fixed ID "_user". Its resource name depends on
 * whether both user image files exist under the app's assets directory. Its type is read from the
 * "userBackgroundType" preference on each call.
 */
package com.ixtenix.tomsmessenger.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.File;

/**
 * User background.
 */
public final class UserBackground implements Background {

    /**
     * Built lazily and shared by all instances; each File is created on first request and then
     * reused.
     */
    private static File f;
    private static File f480;

    /**
     * Gets user image file.
     */
    public static File getUserImageFile(boolean use480) {

        if (use480) {
            if (f480 == null) {
                f480 = new File(TalkingFriendsApplication.getAssetsDirectory(),
                        "animations/_user_480/_user.jpg.sd");
            }
            return f480;

        } else {
            if (f == null) {
                f = new File(TalkingFriendsApplication.getAssetsDirectory(),
                        "animations/_user/_user.jpg.sd");
            }
            return f;
        }
    }

    /**
     * Is user image available?
     */
    public static boolean hasUserImage() {
        // Both sizes must exist; with only one present, the placeholder resource is used.
        return getUserImageFile(false).exists() && getUserImageFile(true).exists();
    }

    private final Context context;

    public UserBackground(Context context) {
        this.context = context;
    }

    @Override
    public final String getId() {
        return "_user";
    }

    @Override
    public final String getResourceName() {
        // Checks the file system on every call, so a photo saved later is picked up without
        // recreating this object.
        return hasUserImage() ? "_user" : "bg_your_photo";
    }

    @Override
    public final String getType() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // true gives "usercamera"; false or an unset preference gives "userphoto".
        return prefs.getBoolean("userBackgroundType", false) ? "usercamera" : "userphoto";
    }

    @Override
    public final int getSortIndex(boolean isUseHiResImage) {
        return 0;
    }
}
