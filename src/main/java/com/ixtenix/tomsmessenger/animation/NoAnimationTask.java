/*
 * Child of NoAnimation that calls playAll on the character id plus "_nono" and requests its
 * owner's stop when detached.
 */
package com.ixtenix.tomsmessenger.animation;

final class NoAnimationTask extends BaseAnimation {

    private NoAnimation owner;

    NoAnimationTask(NoAnimation none) {
        this.owner = none;
    }

    @Override
    public final void onStart() {
        super.onStart();

        loadAnimation(owner.config.getId() + "_nono");
        playAll();
    }

    @Override
    public final void detach() {
        super.detach();

        owner.requestStop();
    }

}
