/*
 * Draws its bitmap clipped to a rounded rectangle covering the drawable bounds, by masking it
 * inside offscreen layers. Nothing is drawn when there is no bitmap.
 */
package com.ixtenix.funnetworks.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public final class RoundedBitmapDrawable extends BitmapDrawable {
	/**
	 * Radius in canvas pixels; no setter exists, so every instance uses 18.
	 */
	private float cornerRadius = 18;

	public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	@Override
	public final void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			Rect bounds = getBounds();
			RectF rect = new RectF(bounds);
			
			// The outer layer keeps the mask and the bitmap off the real canvas until they are
			// composited together.
			int count = canvas.saveLayer(rect, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
			
			// Draw a rounded mask, then draw the bitmap into it with SRC_IN
			Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Only the alpha of this color matters; SRC_IN later keeps bitmap pixels only where
			// the mask is opaque.
			paint1.setColor(0xffff0000);
			
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint1);
			
			paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// This layer's content is merged onto the mask with SRC_IN when it is restored, so it
			// must be restored before the outer layer.
			int count2 = canvas.saveLayer(rect, paint1, Canvas.ALL_SAVE_FLAG);
			super.draw(canvas);
			canvas.restoreToCount(count2);
			canvas.restoreToCount(count);
		}
	}
}
