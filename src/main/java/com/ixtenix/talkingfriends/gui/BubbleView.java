/*
 * Records every ImageView it fills and every bitmap it sets, so release can undo both for the
 * whole bubble at once.
 */
package com.ixtenix.talkingfriends.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one bubble; release frees the bitmaps it was given.
 */
public class BubbleView {

	private final Activity activity;
	private final List<ImageView> views = new ArrayList<ImageView>();
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public BubbleView(Activity activity) {
		this.activity = activity;
	}

	public void setImageResource(ImageView view, int resId) {
		view.setImageDrawable(activity.getResources().getDrawable(resId));
		views.add(view);
	}

	public void setImageBitmap(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		views.add(view);
		bitmaps.add(bitmap);
	}

	public void release() {
		// Views are emptied before the bitmaps are recycled, so none is left drawing a recycled
		// bitmap.
		for (ImageView view : views) {
			view.setImageDrawable(null);
		}
		for (Bitmap bitmap : bitmaps) {
			bitmap.recycle();
		}
		// Empty lists make a second release do nothing.
		views.clear();
		bitmaps.clear();
	}
}
