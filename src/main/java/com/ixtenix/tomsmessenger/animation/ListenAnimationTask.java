/*
 * Child of ListenAnimation that shows frame 0 of the character id plus "_listen", without looping.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.animation.Frame;

final class ListenAnimationTask extends BaseAnimation {

    private ListenAnimation owner;

    ListenAnimationTask(ListenAnimation listen) {
        this.owner = listen;
    }

    @Override
    public final void onStart() {
        super.onStart();

        loadAnimation(owner.config.getId() + "_listen");
        showFrame(0);

        looping = false;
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
