/*
 * When a touch on the close button is released, runs the inherited tint handling, then deactivates
 * the grid and records a GridClose trace event.
 */
package com.ixtenix.funnetworks.grid;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class CloseGridListener extends TintTouchListener {

	private GridView grid;

	CloseGridListener(GridView grid) {
		this.grid = grid;
	}

	@Override
	public final void onTouchUp(View v, MotionEvent event) {
		super.onTouchUp(v, event);
		grid.deactivate();
		grid.trace("GridClose");
	}
}
