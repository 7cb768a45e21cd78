/*
 * Runnable posted on the helper's handler that closes the helper's VcaDatabase store when run.
 */
package com.ixtenix.talkingfriends.vca;

/**
 * Closes the DB.
 * 
 */
final class CloseCacheTask implements Runnable {

	private VcaSaveStateHelper owner;

	CloseCacheTask(VcaSaveStateHelper owner) {
        this.owner = owner;
    }

	@Override
	public final void run() {
		owner.getStore().close();
	}

}
