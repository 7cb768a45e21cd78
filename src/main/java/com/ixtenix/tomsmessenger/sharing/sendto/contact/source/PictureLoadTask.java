/*
 * Wraps the caller's Feedback for the host's loader and forwards to it through DelegatingFeedback.
 * Before forwarding, it checks the owning source's cancelled flag, so a result or error that
 * arrives after cancelLoading becomes onFinish.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

import com.ixtenix.talkingfriends.feedback.DelegatingFeedback;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.Collection;

final class PictureLoadTask extends DelegatingFeedback {

    private FacebookImageSource owner;

    PictureLoadTask(FacebookImageSource owner, Feedback callback) {
        super(callback);
        this.owner = owner;
    }

    @Override
    public void onResult(Object object) {
        Collection<Contact> contacts = (Collection<Contact>) object;

        // After a cancel, nothing is cached and prefetching never starts.
        if (owner.cancelled) {
            super.onFinish();
        } else {
            // publish the results
            PendingContacts.setPendingContacts(new ContactSet(contacts));
            // The contacts are published before this forward and before the thread starts, because
            // the prefetch thread reads PendingContacts when it runs.
            super.onResult(contacts);

            // kick off the prefetching
            owner.prefetchThread.start();
        }
    }

    @Override
    public void onError(Exception e) {
        if (owner.cancelled) {
            super.onFinish();
        } else {
            super.onError(e);
        }
    }
}
