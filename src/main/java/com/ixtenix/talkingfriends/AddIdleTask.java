/*
 * Adds the wrapped task to proxy.stopTasks, and runs it at once if proxy.startedCount is zero at
 * that moment.
 */
package com.ixtenix.talkingfriends;

final class AddIdleTask implements Runnable {
	
	private MainProxy proxy;
	private Runnable task;

	AddIdleTask(MainProxy proxy, Runnable task) {
		this.proxy = proxy;
		this.task = task;
	}

	@Override
	public final void run() {
		proxy.stopTasks.add(task);
		if (proxy.startedCount == 0)
			task.run();
	}

}
