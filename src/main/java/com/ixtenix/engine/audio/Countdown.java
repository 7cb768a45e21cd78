package com.ixtenix.engine.audio;

/**
 * Counts work left: setCount gives the starting count, countDown takes one off.
 */
public class Countdown {

    protected int count;

    public synchronized void setCount(int count) {
        this.count = count;
    }

    /**
     * Has no floor, so the count can go below zero.
     */
    public synchronized void countDown() {
        count--;
    }
}
