package com.ixtenix.ui;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * This is the 'friend' runnable of BlockingPoster. Calling signal() will
 * unblock the BlockingPoster.
 * 
 */
public abstract class SignalRunnable implements Runnable {

	/**
	 * Lock of the BlockingPoster.
	 */
	Lock lock;
	
	/**
	 * Condition of the BlockingPoster.
	 */
	Condition condition;

	/**
	 * This will signal (unlock) the BlockingPoster.
	 */
	public final void signal() {
		// Both lock and condition are null unless the runnable went through postAndWait.
		lock.lock();
		try {
			condition.signal();
		} finally {
			lock.unlock();
		}
	}
}
