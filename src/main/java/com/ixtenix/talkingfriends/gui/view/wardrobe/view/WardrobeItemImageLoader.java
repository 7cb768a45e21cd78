/*
 * Loads an item's icon bitmap from a URL using the item view's context. The result goes, through
 * the view's overlay queue, to a WardrobeItemImageUpdater. The item is kept so the updater can
 * tell whether the view has moved on.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.graphics.Bitmap;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.WardrobeItem;

import java.net.URL;

final class WardrobeItemImageLoader
    implements Runnable {

    final WardrobeItemView itemView;
    private URL url;
    final WardrobeItem item;

    WardrobeItemImageLoader(final WardrobeItemView itemView, final URL url, final WardrobeItem item) {
	this.itemView = itemView;

	this.url = url;
	this.item = item;
    }

    @Override
    public final void run() {
	final Bitmap bitmap = FunNetworkUtils.loadBitmap(itemView.getContext(), url);
	// Posting through a View runs the updater on that view's UI thread, where touching the
	// progress bar and icon is allowed.
	itemView.overlay.post(new WardrobeItemImageUpdater(this, bitmap));
    }
}
