package com.ixtenix.ui;

import android.os.Handler;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An utility class which allows posts/sends to block until completed.
 *
 */
public final class BlockingPoster implements Runnable {
	
	Runnable task;
	private Handler handler;
	private Lock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();

	/**
	 * Creates a new BlockingPoster for the given handler and task.
	 * 
	 * @param handler
	 * 				The handler.
	 * @param task
	 * 				The task.
	 */
	private BlockingPoster(final Handler handler, final Runnable task) {
		this.handler = handler;
		this.task = task;
	}
	
	/**
	 * This will block until your Runnable calls signal().
	 * 
	 * @param h
	 * 			The handler to post to.
	 * @param sr
	 * 			The SignalRunnable to execute.
	 * 
	 * @return Returns the BlockingPoster instance.
	 */
	public static BlockingPoster postAndWait(final Handler h, final SignalRunnable sr) {
		// Task fields are wired to this poster's lock and condition so that signal wakes this
		// waiter.
		BlockingPoster br = new BlockingPoster(h, sr);
		sr.lock = br.lock;
		sr.condition = br.condition;
		// Runs on the calling thread and blocks it. It must not be the handler's thread, or the
		// posted task can never run.
		br.run();
		return br;
	}

	/**
	 * Posts the task to the handler and waits until it signals.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// The lock is held while posting, so the task's signal blocks until await releases the
		// lock and the wakeup cannot be missed.
		lock.lock();
		try {
			handler.post(new BlockingPosterTask(this));
			try {
				// Returns on signal, spurious wakeup or interrupt, and the interrupt status is not
				// restored.
				condition.await();
			} catch (InterruptedException ignored) {
			}
		} finally {
			lock.unlock();
		}
	}
}
