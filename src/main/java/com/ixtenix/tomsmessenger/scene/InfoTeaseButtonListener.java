/*
 * On touch down, applies the TintTouchListener tint first and then activates the main activity's
 * main view, reached through the MainScene passed in.
 */
package com.ixtenix.tomsmessenger.scene;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class InfoTeaseButtonListener extends TintTouchListener {

    private MainScene scene;

    InfoTeaseButtonListener(final MainScene scene) {
        this.scene = scene;
    }

    @Override
    public final void onTouchDown(final View view, final MotionEvent motionEvent) {
        super.onTouchDown(view, motionEvent);

        scene.main.getMainView().activate();
    }

}
