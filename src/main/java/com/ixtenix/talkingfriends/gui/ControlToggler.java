/*
 * Switches a control between an enabled and a disabled look. In the mode the constructor sets,
 * enable shows firstView and hides secondView, and disable does the reverse; each view's enabled
 * flag follows its visibility.
 */
package com.ixtenix.talkingfriends.gui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

@Deprecated
public final class ControlToggler {

	private ImageView		imageView;
	private View			firstView;
	private View			secondView;
	private boolean			imageMode			= true;

	public ControlToggler(ImageView imageView, View firstView, View secondView) {
		this.imageView = imageView;
		this.firstView = firstView;
		this.secondView = secondView;
		// Replaces the true field default, so enable and disable take their view-swapping branches
		// for every instance built through this constructor.
		this.imageMode = false;

	}

	public void enable() {
		if (imageMode) {
			imageView.setEnabled(true);
			imageView.setColorFilter(null);
		} else {
			secondView.setEnabled(true);
			secondView.setVisibility(View.GONE);
			firstView.setEnabled(true);
			firstView.setVisibility(View.VISIBLE);
		}
	}

	public void disable() {
		if (imageMode) {
			imageView.setEnabled(false);
			imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			firstView.setEnabled(false);
			firstView.setVisibility(View.GONE);
			secondView.setEnabled(false);
			secondView.setVisibility(View.VISIBLE);
		}
	}

}
