/*
 * Lazily created singleton that owns one background HandlerThread and queues Runnables on its
 * looper, so tasks run one at a time in the order they were posted, off the caller's thread.
 */
package com.ixtenix.funnetworks.util;

import android.os.Handler;
import android.os.HandlerThread;

import org.springframework.util.Assert;

public final class TaskExecutor
{
	private final Handler handler;
	private static TaskExecutor instance;
	
	private TaskExecutor()
	{
		// Started before getLooper, which blocks until the thread's looper exists.
		HandlerThread queueThread = new HandlerThread("QueueHandler", Thread.MAX_PRIORITY);
        queueThread.start();
        this.handler = new Handler(queueThread.getLooper());
	}
	
	public static synchronized TaskExecutor getInstance()
	{
		if (TaskExecutor.instance == null)
			TaskExecutor.instance = new TaskExecutor();
		return TaskExecutor.instance;
	}
	
	public final void post(Runnable runnable)
	{
		Assert.notNull(runnable, "runnable must not be null");
		this.handler.post(runnable);
	}
	
	public final void removeTask(Runnable runnable)
	{
		Assert.notNull(runnable, "runnable must not be null");
		// Removes only pending posts of this exact instance; a task already running continues.
		this.handler.removeCallbacks(runnable);
	}
}
