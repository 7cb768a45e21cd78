/*
 * When a touch on the previous-page button is released, runs the inherited tint handling, then
 * scrolls the gallery back one page.
 */
package com.ixtenix.funnetworks.grid;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class PrevPageListener extends TintTouchListener {

	private O7Gallery gallery;

	PrevPageListener(O7Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onTouchUp(View v, MotionEvent event) {
		super.onTouchUp(v, event);
		gallery.scrollPrevious();
	}
}
