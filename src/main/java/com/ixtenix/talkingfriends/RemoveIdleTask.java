/*
 * Removes the wrapped task from proxy.stopTasks without running it, reversing AddIdleTask.
 */
package com.ixtenix.talkingfriends;

final class RemoveIdleTask implements Runnable {
	
	private MainProxy proxy;
	private Runnable task;

	RemoveIdleTask(MainProxy proxy, Runnable task) {
		this.proxy = proxy;
		this.task = task;
	}

	@Override
	public final void run() {
		proxy.stopTasks.remove(task);
	}

}
