/*
 * Keeps RecordingScene's counter text hidden while the counter view plays its slide-up animation
 * and shows it again when the animation ends, writing the scene's package-visible counterText
 * field directly.
 */
package com.ixtenix.tomsmessenger.scene;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class CounterAnimationListener implements Animation.AnimationListener {

    private RecordingScene recordingScene;

    CounterAnimationListener(final RecordingScene recordingScene) {
        this.recordingScene = recordingScene;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        recordingScene.counterText.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The text reappears only at the end, by which time onEvent has already set the new
        // number.
        recordingScene.counterText.setVisibility(ImageView.VISIBLE);
    }
}
