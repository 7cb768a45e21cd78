/*
 * Stops the recording arrow's bounce animation and hides it; MainScene runs it two seconds after
 * showRecordingArrow.
 */
package com.ixtenix.tomsmessenger.scene;

import android.widget.ImageView;

final class HideRecordingArrowTask implements Runnable {

    private MainScene scene;

    HideRecordingArrowTask(final MainScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        scene.recordingArrow.clearAnimation();
        scene.recordingArrow.setVisibility(ImageView.GONE);
    }
}
