/*
 * Adds the wrapped task to proxy.startTasks, and runs it at once if proxy.startedCount is above
 * zero at that moment.
 */
package com.ixtenix.talkingfriends;

final class AddResumeTask implements Runnable {
	
	private MainProxy proxy;
	private Runnable task;

	AddResumeTask(MainProxy proxy, Runnable task) {
		this.proxy = proxy;
		this.task = task;
	}

	@Override
	public final void run() {
		proxy.startTasks.add(task);
		if (proxy.startedCount > 0)
			task.run();
	}

}
