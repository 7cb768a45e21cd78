/*
 * Child of SpeakingAnimation that loads the character's idle animation folder and shows its
 * configured idle image index.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.animation.Frame;

final class SpeakingAnimationTask extends BaseAnimation {

    private SpeakingAnimation owner;

    SpeakingAnimationTask(SpeakingAnimation talking) {
        this.owner = talking;
    }

    @Override
    public final void onStart() {
        super.onStart();

        loadAnimation(owner.config.getIdleAnimationDir());

        showFrame(owner.config.getIdleAnimationImageIndex());
    }

    /**
     * frameIndex is reset to 0 before each step, so the superclass never moves past index 0.
     */
    @Override
    public final Frame nextFrame(boolean looping) {
        frameIndex = 0;
        return super.nextFrame(looping);
    }

}
