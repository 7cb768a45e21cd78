/*
 * Loads the preview bitmap for one add-on item from its URL using the page view's context. It then
 * posts the result back through the page view's queue, wrapped with this loader, so the item it
 * started with stays attached to the result.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.graphics.Bitmap;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;

import java.net.URL;

final class WardrobeAddOnPreviewLoader
    implements Runnable {

    final WardrobeAddOnPreviewPageView pageView;
    private URL url;
    final AddOnItem item;

    WardrobeAddOnPreviewLoader(WardrobeAddOnPreviewPageView pageView, final URL url, final AddOnItem item) {
	this.pageView = pageView;

	this.url = url;
	this.item = item;
    }

    @Override
    public final void run() {
	// The result may be null when nothing could be loaded; the bitmap is passed on as-is.
	final Bitmap bmap = FunNetworkUtils.loadBitmap(pageView.getContext(), url);
	pageView.post(new PreviewBitmapRunnable(this, bmap));
    }
}
