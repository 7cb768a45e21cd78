package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Runnable that send message to related page view only if items are matching.
 * This is needed to avoid getting preview bitmaps of previous items 
 * while user have already switched to other items in add-on preview scroller.
 */
final class PreviewBitmapRunnable implements Runnable {
    
    /** Owner {@link WardrobeAddOnPreviewLoader}. */
    private WardrobeAddOnPreviewLoader owner;
    
    /** Bitmap following messages will use. */
    private Bitmap bitmap;
    
    /**
     * Constructor.
     * 
     * @param owner Owner {@link WardrobeAddOnPreviewLoader}.
     * @param bitmap Bitmap following messages will use.
     */
    PreviewBitmapRunnable(WardrobeAddOnPreviewLoader owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Only execute if add-ons are matching between loaders and current item in preview view.
        if (owner.item == owner.pageView.item) {
            // A null bitmap means loading failed; the stale progress spinner must be stopped and
            // removed or it keeps spinning.
            if (bitmap == null) {
                // On error, there is nothing to display. Just hide the progress view.
                owner.pageView.progressBar.clearAnimation();
                owner.pageView.progressBar.setVisibility(View.GONE);
            } else {
                // Only reached when the page still shows the same item the bitmap was loaded for,
                // so a late result cannot overwrite a newer item.
                owner.pageView.showImage(new BitmapDrawable(owner.pageView.getResources(), bitmap));
            }
        }
    }

}
