/*
 * Callbacks TouchHandler calls with the view and event for a press's start, normal end and
 * cancellation.
 */
package com.ixtenix.funnetworks.ui.touch;

import android.view.MotionEvent;
import android.view.View;

public interface TouchEvents {

    public void onTouchDown(View view, MotionEvent event);
    public void onTouchUp(View view, MotionEvent event);
    public void onTouchCancel(View view, MotionEvent event);
}
