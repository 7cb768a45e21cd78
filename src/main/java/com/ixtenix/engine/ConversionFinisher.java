/*
 * Finishes a conversion on its own thread. With abort set, it stops the renderer's executor at
 * once and deletes the output file when needed. Otherwise it waits for all queued work to drain
 * and then deletes the output only if an abort was counted earlier. Both paths then mark the
 * converter as stopped and close the cache's PCM stream.
 */
package com.ixtenix.engine;

import android.util.Log;

import com.ixtenix.ffmpeg.JFFMPEG;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class ConversionFinisher extends Thread {

	private boolean abort;
	private RenderThread renderThread;
	
	ConversionFinisher(RenderThread thread, boolean abort) {
		super();
		this.renderThread = thread;
		this.abort = abort;
	}
	
	@Override
	public final void run() {
		try {
			if (abort) {
				// The two paths use startCount and exitCode as flags for each other. An abort
				// bumps startCount, so a later normal finish deletes the file. An abort deletes
				// the file itself when no normal finish has begun or when queued runnables were
				// cancelled.
				renderThread.startCount++;
	        	List<Runnable> runnables = renderThread.renderer.executor.shutdownNow();
	        	// delete aborted output
	        	if (renderThread.exitCode == 0 || (runnables != null && runnables.size() != 0)) {
	        		renderThread.renderer.engine.outputFile.delete();
	        	}
			} else {
				renderThread.exitCode++;
				// wait for threads to finish
	        	renderThread.renderer.executor.shutdown();
	        	JFFMPEG.setIsRunning(2);
				renderThread.renderer.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
				// delete aborted output
	        	if (renderThread.startCount > 0) {
	        		renderThread.renderer.engine.outputFile.delete();
	        	}
			}
			// convert stopped
			JFFMPEG.setIsRunning(0);
			// close PCM stream
			VideoCache cache = renderThread.renderer.cache;
			try {
				cache.pcmStream.close();
			} catch (IOException ex) {
				Log.e(VideoRecorder.TAG, "" + ex, ex);
			}
	        Log.d("==010==", "conversion done");
		} catch (InterruptedException ex) {
		}
	}

}
