/*
 * Sleeps for the delay, then runs the wrapped runnable on this same thread; an interrupt during
 * the sleep logs and skips it.
 */
package com.ixtenix.talkingfriends.delay;

import com.ixtenix.funnetworks.util.AppLog;

final class Waiter implements Runnable {

	private long delayMillis;
	private Runnable runnable;

	Waiter(long delayMillis, Runnable runnable) {
		this.delayMillis = delayMillis;
		this.runnable = runnable;
	}

	public final void run() {
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			AppLog.logDebug("Waiter canceled");
			return;
		}

		runnable.run();
	}
}
