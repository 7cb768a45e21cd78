/*
 * Handler that runs its messages on the gallery's handler thread and carries a shared scrolling
 * flag.
 */
package com.ixtenix.funnetworks.grid;

import android.os.Handler;

final class GalleryHandler extends Handler {
	boolean scrolling;
	
	GalleryHandler(O7Gallery gallery) {
		super(gallery.handlerThread.getLooper());
	}
}
