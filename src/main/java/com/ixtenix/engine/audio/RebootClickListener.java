/*
 * Closes the reboot dialog and signals the shared condition, so RebootExitThread exits at once
 * instead of waiting out its timeout. The lock is taken because signalling a Condition requires
 * it.
 */
package com.ixtenix.engine.audio;

import android.content.DialogInterface;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

final class RebootClickListener implements android.content.DialogInterface.OnClickListener {
    private Lock lock;
    private Condition condition;
    
    RebootClickListener(Lock lock, Condition condition) {
        this.lock = lock;
        this.condition = condition;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        lock.lock();
        try {
            condition.signal();
        } finally {
            lock.unlock();
        }
    }
};
