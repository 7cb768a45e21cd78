/*
 * Child task of BlinkAnimation that calls playAll on the character id plus "_blink". On detach it
 * asks the owning still frame to stop as well.
 */
package com.ixtenix.tomsmessenger.animation;

/**
 * Actual blinking animation.
 */
final class BlinkAnimationTask extends BaseAnimation {

    private BlinkAnimation owner;

    BlinkAnimationTask(BlinkAnimation blink) {
        this.owner = blink;
    }

    @Override
    public final void onStart() {
        super.onStart();

        loadAnimation(owner.config.getId() + "_blink");
        playAll();
    }

    @Override
    public final void detach() {
        super.detach();

        owner.requestStop();
    }

}
