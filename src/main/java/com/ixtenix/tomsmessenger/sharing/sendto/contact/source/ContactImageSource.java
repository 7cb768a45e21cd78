/*
 * Base for contact sources that hand contacts to a Feedback callback and load a contact's picture
 * as a Drawable. Subclasses use the activity and event dispatcher kept here. Both must be set
 * before startLoading. cancelLoading affects only the load that startLoading began.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.Collection;

public abstract class ContactImageSource {

    private Activity activity;
    private EventBus dispatcher;

    public abstract void cancelLoading();

    /**
     * In both subclasses shown here, this and loadDrawable return null when no picture can be
     * produced.
     */
    public abstract Drawable loadBitmapDrawable(Contact contact);

    public abstract Drawable loadDrawable(Contact contact);

    public abstract void startLoading(Feedback<Collection<Contact>> callback);

    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final EventBus getDispatcher() {
        return dispatcher;
    }

    public final void setDispatcher(EventBus dispatcher) {
        this.dispatcher = dispatcher;
    }

}
