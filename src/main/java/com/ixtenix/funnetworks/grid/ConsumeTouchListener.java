/*
 * Set on the grid container so touches landing on it are reported as handled and go no further.
 */
package com.ixtenix.funnetworks.grid;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // always consume touch
        return true;
    }
}
