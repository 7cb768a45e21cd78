/*
 * Stops the background arrow's bounce animation and hides it; MainScene posts it two seconds after
 * showing the arrow.
 */
package com.ixtenix.tomsmessenger.scene;

import android.widget.ImageView;

final class HideBackgroundArrowTask implements Runnable {

    private MainScene scene;

    HideBackgroundArrowTask(final MainScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        scene.backgroundArrow.clearAnimation();
        scene.backgroundArrow.setVisibility(ImageView.GONE);
    }
}
