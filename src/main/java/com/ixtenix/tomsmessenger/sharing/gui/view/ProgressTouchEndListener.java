/*
 * Attached to the progress view's back button. After the base tint handling of touch-up, it fires
 * action -2 if the progress view is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class ProgressTouchEndListener extends TintTouchListener {
    private SharingProgressView progressView;

    ProgressTouchEndListener(SharingProgressView progressView) {
        this.progressView = progressView;
    }

    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        // The view's long and short press handlers switch this enabled check on and off.
        if (progressView.isEnabled()) {
            progressView.getStateManager().fireAction(-2);
        }
    }
}
