/*
 * Supplies contacts through a host loader and fetches their profile pictures over HTTP from a URL
 * built from the contact id. startLoading either replays contacts an earlier load published in
 * PendingContacts, or asks the host to load and wraps the callback in a PictureLoadTask. On
 * success, that task caches the contacts and starts a low-priority prefetch thread that walks them
 * by name and calls the two load methods. The package-private fields cancelled and prefetchThread
 * are shared with those helpers.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.sendto.FacebookChatManager;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.Future;

public final class FacebookImageSource extends ContactImageSource {

    private FacebookChatManager host;
    private Future<?> loadTask;
    boolean cancelled;
    Thread prefetchThread;

    @Override
    public void startLoading(Feedback<Collection<Contact>> callback) {
        // Cleared on every start, so a cancel from an earlier load does not suppress this one.
        cancelled = false;
        // Contacts published by an earlier successful load are delivered at once, without calling
        // the host or prefetching again.
        if (PendingContacts.getPendingContacts() != null) {

            // notify the callback and continue
            callback.onStart();
            callback.onResult(PendingContacts.getPendingContacts().getContacts());
        } else {

            PictureLoadTask loadStatus = new PictureLoadTask(this, callback);
            // setHost must have been called before this point. The returned Future is kept so
            // cancelLoading can interrupt the load.
            loadTask = host.loadContacts(loadStatus);

            // Created but not started here: PictureLoadTask starts it only after it has published
            // PendingContacts, which the thread reads.
            prefetchThread = new PrefetchThread(this);
            prefetchThread.setPriority(Thread.MIN_PRIORITY);
        }
    }

    @Override
    public void cancelLoading() {
        cancelled = true;
        // Null when the cached branch ran or no load has started; in that case the flag alone
        // records the cancel.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Returns null when the URL cannot be formed, and both load methods check for that.
     */
    static URL toPictureUrl(Contact contact) {
        String pictureId = contact.getId();
        URL pictureUrl = null;
        try {
            pictureUrl = new URL("http://graph.facebook.com/" + pictureId + "/picture");
        } catch (MalformedURLException e) {
        }

        return pictureUrl;
    }

    @Override
    public Drawable loadDrawable(Contact contact) {
        URL pictureUrl = toPictureUrl(contact);
        if (pictureUrl == null) {
            return null;
        }
        return FunNetworkUtils.getDrawable(getActivity(), pictureUrl);
    }

    @Override
    public Drawable loadBitmapDrawable(Contact contact) {
        URL pictureUrl = toPictureUrl(contact);
        Drawable result = null;
        if (pictureUrl != null) {
            Bitmap bitmap = FunNetworkUtils.getBitmap(getActivity(), pictureUrl);

            if (bitmap != null) {
                Resources resources = getActivity().getResources();
                // Passing the activity's resources lets the drawable take the screen density.
                result = new BitmapDrawable(resources, bitmap);
            }
        }
        return result;
    }

    public void setHost(FacebookChatManager host) {
        this.host = host;
    }
}
