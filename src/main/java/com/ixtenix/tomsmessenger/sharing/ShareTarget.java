/*
 * Holds what a share destination needs: the activity, event bus, intent template and resolved app
 * info, plus the video and poster files, which must exist when set. Label and icon are loaded from
 * the ResolveInfo through the activity's package manager, so both must be set before either is
 * read. start and onFinished toggle the public inProgress flag, and subclasses extend onFinished
 * to do the actual sharing.
 */
package com.ixtenix.tomsmessenger.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.talkingfriends.events.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class ShareTarget implements ShareItem {

    private Activity activity;
    private EventBus stateManager;
    private Intent intent;
    private ResolveInfo resolveInfo;
    private File posterFile;
    private File videoFile;
    /**
     * Set by start and cleared by onFinished; ShareLaunchTask reads it after the media scan to
     * choose between finishing and launching.
     */
    public boolean inProgress;

    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final EventBus getStateManager() {
        return stateManager;
    }

    public final void setStateManager(EventBus stateManager) {
        this.stateManager = stateManager;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final void setIntent(Intent intent) {
        this.intent = intent;
    }

    public final ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public final void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public final File getPosterFile() {
        return posterFile;
    }

    @Override
    public final void setPosterFile(File posterFile) {
        // A missing file is thrown as the checked FileNotFoundException even though this override
        // declares no throws clause; a null argument fails with NullPointerException instead.
        if (!posterFile.exists()) {
            throw sneakyThrow(new FileNotFoundException("Poster file does not exist: " + posterFile));
        } else {
            this.posterFile = posterFile;
        }
    }

    public final File getVideoFile() {
        return videoFile;
    }

    @Override
    public final void setVideoFile(File videoFile) {
        if (!videoFile.exists()) {
            throw sneakyThrow(new FileNotFoundException("Video file does not exist: " + videoFile));
        } else {
            this.videoFile = videoFile;
        }
    }

    /**
     * The base only clears the flag; subclasses call super first and then start their sharing
     * work.
     */
    public void onFinished(Feedback<Void> caller) {
        inProgress = false;
    }

    public void start() {
        inProgress = true;
    }

    public String getPackageName() {
        return resolveInfo.activityInfo.packageName;
    }

    @Override
    public String getLabel() {
        return resolveInfo.loadLabel(activity.getPackageManager()).toString();
    }

    @Override
    public final Drawable getIcon() {
        return resolveInfo.loadIcon(activity.getPackageManager());
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and nothing
        // is ever returned.
        throw (T) thrown;
    }

}
