/*
 * Calls the owning listener's onLongPress when run on the view's thread.
 */
package com.ixtenix.funnetworks.ui.touch;

final class LongPressTask implements Runnable {
    private LongPressTimer timer;

    LongPressTask(LongPressTimer timer) {
        this.timer = timer;
    }

    public final void run() {
        timer.owner.onLongPress();
    }
}
