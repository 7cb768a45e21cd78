package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.AppLog;

/**
 * Image view that draws a white, bold, centered text label near the bottom of its image. It can
 * also stamp the same label onto a copy of a bitmap through addLabel.
 */
public class WardrobePreviewImageView extends ImageView {
	
	private Typeface typeface;
	/**
	 * Starts empty; setText does not request a redraw, so new text appears on the next onDraw or
	 * addLabel call.
	 */
	private String text;
	
	public WardrobePreviewImageView(Context context) {
		super(context);
		typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		text = "";
	}
	
	public WardrobePreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		text = "";
	}

	public WardrobePreviewImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		text = "";
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawLabel(canvas);
	}
	
	/**
	 * Renders the label by laying out a throwaway TextView at exactly the canvas width and at most
	 * the canvas height. The TextView's drawing cache is then drawn as a bitmap.
	 */
	private void drawLabel(Canvas canvas)
	{
		Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Align.CENTER);
		
		// Text size scales with the canvas height: a 500px tall canvas gives 500 / 25 = 20px text.
		float fontSize = 1f * canvas.getHeight() / 25f;
		
		TextView txtView = new TextView(getContext());
		txtView.setText(text);
		txtView.setTextColor(Color.WHITE);
		txtView.setBackgroundColor(Color.TRANSPARENT);
		txtView.setTypeface(typeface);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtView.setPadding(20, 0, 20, 0);
		txtView.setGravity(Gravity.CENTER_HORIZONTAL);
		txtView.setDrawingCacheEnabled(true);
		
		txtView.measure(MeasureSpec.makeMeasureSpec(canvas.getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.AT_MOST));
		txtView.layout(0, 0, txtView.getMeasuredWidth(), txtView.getMeasuredHeight());
		
		AppLog.logDebug(txtView.getMeasuredWidth() + " " + txtView.getMeasuredHeight());
		Bitmap bmp = txtView.getDrawingCache();
		// Top edge is the canvas height minus 20, minus the view height, minus the cached bitmap
		// height; with a 500px canvas and a 30px tall label that is 500 - 20 - 30 - 30 = 420.
		canvas.drawBitmap(bmp, 0, canvas.getHeight() - 20 - txtView.getHeight() - bmp.getHeight(), paint);
		
		// The cache is turned off after drawing so the view's cached bitmap is released.
		txtView.setDrawingCacheEnabled(false);
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public final Bitmap addLabel(Bitmap source) {
		// Draws onto a mutable copy in the source's own config, so the bitmap passed in is never
		// drawn on.
		Bitmap dest = source.copy(source.getConfig(), true);
		Canvas canvas = new Canvas(dest);
		drawLabel(canvas);
		return dest;
	}
}
