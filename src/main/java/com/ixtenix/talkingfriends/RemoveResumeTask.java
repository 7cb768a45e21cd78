/*
 * Removes the wrapped task from proxy.startTasks without running it, reversing AddResumeTask.
 */
package com.ixtenix.talkingfriends;

final class RemoveResumeTask implements Runnable {
	
	private MainProxy proxy;
	private Runnable task;

	RemoveResumeTask(MainProxy proxy, Runnable task) {
		this.proxy = proxy;
		this.task = task;
	}

	@Override
	public final void run() {
		proxy.startTasks.remove(task);
	}

}
