package com.ixtenix.engine.audio;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's count of video frames still to encode, passed on to every registered Countdown. A
 * listener added later starts from the current count (0 when nothing is being encoded).
 */
public final class Countdowns {

    private final CopyOnWriteArrayList<Countdown> listeners = new CopyOnWriteArrayList<Countdown>();
    private int count;

    public synchronized void addListener(Countdown listener) {
        // The listener is added and then set, both under the lock, so no setCount or countDown can
        // fall between the two steps.
        listeners.add(listener);
        listener.setCount(count);
    }

    public synchronized void setCount(int count) {
        this.count = count;
        for (Countdown listener : listeners) {
            listener.setCount(count);
        }
    }

    public synchronized void countDown() {
        // Every listener moves in step with this count. Nothing stops at zero, so counts may go
        // negative.
        count--;
        for (Countdown listener : listeners) {
            listener.countDown();
        }
    }
}
