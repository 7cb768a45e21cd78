/*
 * Callable that holds the Future running it, so the task body can check getFuture().isCancelled().
 * setFuture has to be called before the task runs.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class FutureCallable<V> implements Callable<V> {

	private Future<V> future;

	public final Future<V> getFuture() {
		return future;
	}

	public final void setFuture(Future<V> future) {
		this.future = future;
	}

}
