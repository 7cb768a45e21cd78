package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.graphics.drawable.Drawable;

/**
 * Applies a loaded picture to the avatar on the UI thread.
 */
final class ContactPhotoSetter implements Runnable {
    private ContactPhotoLoader contactPhotoLoader;
    private Drawable contactImage;

    ContactPhotoSetter(ContactPhotoLoader contactPhotoLoader,
            Drawable contactImage) {
        this.contactPhotoLoader = contactPhotoLoader;
        this.contactImage = contactImage;
    }

    @Override
    public final void run() {
        // Only set the image if the view is still bound to the same contact.
        if (contactPhotoLoader.contact == contactPhotoLoader.contactView.contact) {
            contactPhotoLoader.contactView.avatar
                    .setImageDrawable(contactImage);
        }
    }
}
