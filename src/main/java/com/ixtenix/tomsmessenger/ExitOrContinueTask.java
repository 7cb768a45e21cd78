/*
 * Add-on downloader whose completion finishes Main when Main's paused2 flag is set, and otherwise
 * finishes and restarts it.
 */
package com.ixtenix.tomsmessenger;

import android.app.Activity;

import com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader;
import com.ixtenix.tomsmessengerfree.R;

import java.io.File;

/*
 * Add-on downloader that finishes or restarts Main when done.
 */
final class ExitOrContinueTask extends AbstractAddOnDownloader {

    private Main main;


    ExitOrContinueTask(Main main, String version, String name,
            File cacheFolder, String baseUrl, String resourceUrl,
            Activity activity, int initialId) {
        // Passes the fixed value 1 and the app icon drawable to the base downloader, alongside the
        // caller's values.
        super(1, version, name, cacheFolder,
                baseUrl, resourceUrl, activity, R.drawable.icon, initialId);
        this.main = main;
    }


    @Override
    public final void onDownloadFinished() {
        if (main.paused2) {
            main.finish();
        } else {
            main.finishAndRestart();
        }
    }

}
