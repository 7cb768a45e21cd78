/*
 * Draws one frame of a batch on a minimum-priority thread through the render thread's renderer,
 * but only while the engine's signaled flag is set.
 */
package com.ixtenix.engine;

final class ConvertThread extends Thread {

	private FrameBatch batch;
	private int frameIndex;
	private RenderThread renderThread;
	
	ConvertThread(RenderThread thread, FrameBatch batch, int frameIndex) {
		super();
		this.renderThread = thread;
		this.batch = batch;
		this.frameIndex = frameIndex;
	}
	
	@Override
	public final void run() {
		if (renderThread.renderer.engine.signaled) {
			setPriority(Thread.MIN_PRIORITY);
			renderThread.renderer.drawFrame(batch, frameIndex);
		}
	}

}
