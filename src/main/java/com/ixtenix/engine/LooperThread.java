package com.ixtenix.engine;

import android.os.Looper;

///
/// Thread running a message loop with the task handler; notifies its creator once the handler exists.
///
public final class LooperThread extends Thread {

	private TaskHandler handler;

	public LooperThread(String name)
	{
		super(name);
	}

	@Override
	public final void run()
	{
		Looper.prepare();
		// Creating the handler under the lock and then notifying lets a waiting creator see a
		// non-null getHandler.
		synchronized (this) {
			handler = new TaskHandler();
			notify();
		}
		Looper.loop();
	}

	public final TaskHandler getHandler()
	{
		return handler;
	}
}
