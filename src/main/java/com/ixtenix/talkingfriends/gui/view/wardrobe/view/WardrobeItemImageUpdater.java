/*
 * Applies a loaded icon bitmap to an item view, but only if the view still shows the same item the
 * load began for. A null bitmap only hides the spinner.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.graphics.Bitmap;
import android.view.View;

final class WardrobeItemImageUpdater
    implements Runnable {

    private WardrobeItemImageLoader loader;
    private Bitmap bitmap;

    WardrobeItemImageUpdater(WardrobeItemImageLoader loader, Bitmap bitmap) {
	this.loader = loader;
	this.bitmap = bitmap;
    }

    @Override
    public final void run() {
	// Compares object identity; if the view was rebound to another item during the load, the stale
	// result is dropped.
	if (loader.item == loader.itemView.item) {
	    if (bitmap == null) {
		loader.itemView.iconProgressBar.clearAnimation();
		loader.itemView.iconProgressBar.setVisibility(View.GONE);
	    } else {
		loader.itemView.showIcon(bitmap);
	    }
	}
    }
}
