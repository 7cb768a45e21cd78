/*
 * Polls FlurryHelper once a second until interrupted, or until FlurryHelper.proxy no longer
 * matches its own proxy. When no session is open and lastActivityTime is non-zero, it resets that
 * time to 0 once 178000 ms (178 s) have passed.
 */
package com.ixtenix.talkingfriends;

final class SessionTimeoutThread extends Thread {

	private MainProxy proxy;
	
	SessionTimeoutThread(String name,  MainProxy proxy) {
		super(name);
		this.proxy = proxy;
	}

	@Override
	public final void run() {
		while (true) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				break;
			}
			if (proxy != FlurryHelper.proxy)
				break;
			FlurryHelper.lock.lock();
			try {
				// clear the last activity time once no session has been active long enough
				if (FlurryHelper.sessionCount == 0 && FlurryHelper.lastActivityTime != 0L) {
					// continue still runs the finally, so the lock is released. For example, 177 s
					// after endSession the loop continues, and the first tick past 178 s clears
					// the time.
					if (System.currentTimeMillis() - FlurryHelper.lastActivityTime < 178000L)
						continue;
					FlurryHelper.lastActivityTime = 0L;
				}
			} finally {
				FlurryHelper.lock.unlock();
			}
		}
	}
}
