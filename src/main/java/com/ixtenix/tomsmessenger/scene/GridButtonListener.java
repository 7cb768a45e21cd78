/*
 * On touch down, lets TintTouchListener apply its tint first and then activates the grid
 * controller of the main activity held by the given MainScene.
 */
package com.ixtenix.tomsmessenger.scene;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class GridButtonListener extends TintTouchListener {

    private MainScene scene;

    GridButtonListener(final MainScene scene) {
        this.scene = scene;
    }

    @Override
    public final void onTouchDown(final View view, final MotionEvent motionEvent) {
        super.onTouchDown(view, motionEvent);

        scene.main.getGridController().activate();
    }

}
