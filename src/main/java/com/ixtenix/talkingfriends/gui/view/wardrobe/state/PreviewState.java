/*
 * Shows a chosen add-on's image and description in the image sharing view and starts sharing it.
 * Entry -3 labels the bitmap and passes it to an ImageShareHelper. Back and close hide the sharing
 * list before handing control to the preview controller or the current add-on.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.state.machine.State;

import org.springframework.util.Assert;

public final class PreviewState extends State {
    private WardrobeScreen listener;

    @Override
    public final void handleAction(int id, Object data, State caller) {
        switch (id) {
            case -3: // entered with the add-on item and its preview drawable
                Assert.state(caller == listener.getPreviewController(), "Invalid caller state " + caller);
                // The drawable must be a BitmapDrawable or the cast below throws; the bitmap
                // returned by addLabel is the one shared, not the original.
                final Pair<AddOnItem, Drawable> addOnDrawable = (Pair<AddOnItem, Drawable>) data;
                listener.getImageSharingView().getPreviewImage().setText(addOnDrawable.first.getDescription());
                listener.getImageSharingView().getPreviewImage().setImageDrawable(addOnDrawable.second);
                listener.showBuyGC();

                final Bitmap bitmap = ((BitmapDrawable) addOnDrawable.second).getBitmap();
                final Bitmap gcBitmap = listener.getImageSharingView().getPreviewImage().addLabel(bitmap);
                final ImageShareHelper imageShareHelper = new ImageShareHelper(listener.getMainProxy(), listener.getImageSharingView().getSharingList());
                imageShareHelper.shareImage(gcBitmap, addOnDrawable.first.getDescription());
                break;

            case -2: // BACK BUTTON PRESSED
                Assert.state(caller == this, "Invalid caller state " + caller);
                // The sharing list gets the first chance to handle the back press; only when it
                // does not consume it is the list hidden and -2 passed to the preview controller.
                if (!listener.getImageSharingView().getSharingList().handleBack()) {
                    listener.getImageSharingView().getSharingList().hide();
                    listener.getAddOnEvents().changeState(listener.getPreviewController(), id);
                }
                break;

            case -1:
                Assert.state(caller == this, "Invalid caller state " + caller);
                // Close hides the sharing list and passes -1 to the current add-on.
                listener.getImageSharingView().getSharingList().hide();
                listener.getAddOnEvents().changeState(listener.getCurrentAddOn(), id);
                break;

            default:
                unknownAction(id, caller);
        }
    }

    public final void setListener(WardrobeScreen listener) {
        this.listener = listener;
    }
}
