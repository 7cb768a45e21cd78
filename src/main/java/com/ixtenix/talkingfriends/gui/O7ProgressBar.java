/*
 * Setters only store state and call invalidate; onDraw then paints the background, a bar cut to
 * the percentage width and the mask at full size, followed by a centred label. The spinner state
 * fills the bar and drops the number from the label, and setPercentage ends that state.
 */
package com.ixtenix.talkingfriends.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar drawn from three layers (background, bar, mask on top), with a text, an optional
 * percentage and a waiting spinner.
 */
public class O7ProgressBar extends View {

	private Drawable background, bar, mask;
	private double percentage;
	private boolean percentageShown = true;
	private boolean spinnerShown;
	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public O7ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		// Size is 14 density-independent pixels: a density of 2 gives 28 px.
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public void setLayers(Resources resources, int backgroundId, int barId, int maskId) {
		background = resources.getDrawable(backgroundId);
		bar = resources.getDrawable(barId);
		mask = resources.getDrawable(maskId);
		invalidate();
	}

	public void setPercentage(double percentage) {
		// Clamped to 0..100, so 130 becomes 100 and -5 becomes 0; it does not turn the percentage
		// label back on after showWaiting.
		this.percentage = Math.max(0, Math.min(100, percentage));
		spinnerShown = false;
		invalidate();
	}

	public void setProgressText(int resId) {
		setProgressText(getContext().getString(resId));
	}

	public void setProgressText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void showPercentage() {
		percentageShown = true;
		invalidate();
	}

	public void hidePercentage() {
		percentageShown = false;
		invalidate();
	}

	public void showSpinner() {
		spinnerShown = true;
		invalidate();
	}

	public void hideSpinner() {
		spinnerShown = false;
		invalidate();
	}

	/** Waiting to start: spinner, no percentage. */
	public void showWaiting() {
		percentageShown = false;
		showSpinner();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (background != null) {
			background.setBounds(0, 0, w, h);
			background.draw(canvas);
		}
		if (bar != null) {
			// For example, a width of 200 and a percentage of 37.5 give 75 px of bar.
			int filled = spinnerShown ? w : (int) (w * percentage / 100);
			bar.setBounds(0, 0, filled, h);
			bar.draw(canvas);
		}
		if (mask != null) {
			mask.setBounds(0, 0, w, h);
			mask.draw(canvas);
		}
		// With text "Loading" and 37.5 the label reads "Loading 38%", as Math.round rounds half
		// up.
		String label = percentageShown && !spinnerShown ? text + " " + Math.round(percentage) + "%" : text;
		// The baseline centres the text vertically: ascent is negative, so h 40, ascent -13 and
		// descent 3 give (40 + 13 - 3) / 2 = 25.
		canvas.drawText(label, w / 2f, (h - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
