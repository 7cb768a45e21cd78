/*
 * Scrolls the gallery held by a ScrollRunnable by a fixed pixel distance when run.
 */
package com.ixtenix.funnetworks.grid;

final class ScrollTask implements Runnable {

    private ScrollRunnable animation;
    private int distance;

    ScrollTask(ScrollRunnable animation, int distance) {
        this.animation = animation;
        this.distance = distance;
    }

    public final void run() {
     
        // Passes no motion events, only the horizontal distance.
        this.animation.gallery.onScroll(null, null, distance, 0);
    }
}
