/*
 * A Runnable that loads one contact's picture through the send target's contact picker. It posts
 * the result as a ContactPhotoSetter to the row's anchor view, so the image is set on that view's
 * thread.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.graphics.drawable.Drawable;

import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

final class ContactPhotoLoader implements Runnable {
    /**
     * Package-visible, like contact, so that ContactPhotoSetter can check whether the row still
     * shows this contact.
     */
    final SharingContactView contactView;
    
    private SendToTarget sendTarget;
    final Contact contact;

    ContactPhotoLoader(SharingContactView contactView, SendToTarget sendTarget,
            Contact contact) {
        this.contactView = contactView;
        this.sendTarget = sendTarget;
        this.contact = contact;
    }

    @Override
    public final void run() {
        Drawable contactImage = sendTarget.getContactPicker().loadBitmapDrawable(contact);

        // A null drawable posts nothing, and the avatar keeps whatever it already showed.
        if (contactImage != null) {
            contactView.anchorView.post(new ContactPhotoSetter(this,
                    contactImage));
        }
    }
}
