/*
 * Waits on the shared condition for at most five seconds, then exits the process with status 1,
 * whether it was signalled or timed out; only an interrupt skips the exit.
 */
package com.ixtenix.engine.audio;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

final class RebootExitThread extends Thread {
    private Lock lock;
    private Condition condition;

    RebootExitThread(Lock lock, Condition condition) {
        this.lock = lock;
        this.condition = condition;
    }

    public final void run() {
        lock.lock();
        try {
            condition.await(5L, TimeUnit.SECONDS);
            System.exit(1);
        } catch (InterruptedException e) {

        } finally {
            lock.unlock();
        }
    }
}
