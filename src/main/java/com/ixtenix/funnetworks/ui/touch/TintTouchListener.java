/*
 * Tints an ImageView while it is pressed and removes the tint on up or cancel. Views of any other
 * type pass through each callback unchanged.
 */
package com.ixtenix.funnetworks.ui.touch;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class TintTouchListener extends TouchHandler {

    /**
     * Multiplying by gray darkens each pixel's color. One filter instance is reused for every
     * press.
     */
    private ColorFilter tintFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

    public void onTouchDown(View view, MotionEvent event) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(this.tintFilter);
        }
    }

    public void onTouchUp(View view, MotionEvent event) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // Setting null clears any color filter on the view, including one set elsewhere.
            imageView.setColorFilter(null);
        }
    }

    public void onTouchCancel(View view, MotionEvent event) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(null);
        }
    }
}
