/*
 * Static check of the external storage state, plus an instance writability flag that this base
 * class reports as false.
 */
package com.ixtenix.talkingfriends.storage;

import android.os.Environment;

public class StorageState {
    private static final String TAG = StorageState.class.getName();

    @Deprecated
    public StorageState() {
    }

    public static boolean isMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        // Only the read-write "mounted" state counts; "mounted_ro" and every other state return
        // false.
        if ("mounted".equals(externalStorageState)) {
            return true;
        }
        if (!"mounted_ro".equals(externalStorageState)) {
            return false;
        }
        return false;
    }

    public static String getDefaultPath() {
        return "";
    }

    public boolean isWritable() {
        return false;
    }
}
