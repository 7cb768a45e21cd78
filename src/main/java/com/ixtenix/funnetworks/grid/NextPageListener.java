/*
 * When a touch on the next-page button is released, runs the inherited tint handling, then scrolls
 * the gallery forward one page.
 */
package com.ixtenix.funnetworks.grid;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class NextPageListener extends TintTouchListener {

	private O7Gallery gallery;

	NextPageListener(O7Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onTouchUp(View v, MotionEvent event) {
		super.onTouchUp(v, event);
		gallery.scrollNext();
	}
}
