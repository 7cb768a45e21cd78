/*
 * Wraps FacebookChatManager.disconnect in a Runnable so that destroy can run it on a separate
 * thread.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

final class DisconnectRunnable implements Runnable {

	private FacebookChatManager manager;

	DisconnectRunnable(FacebookChatManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.disconnect();
	}

}
