/*
 * Drains renderQueue after submitting the ffmpeg launcher. Each ordinary batch gets the next frame
 * index and goes to a ConvertThread on the renderer's executor. End markers are polled every 100
 * ms until the engine finishes; after that they first report completion and then shut the thread
 * down.
 */
package com.ixtenix.engine;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.util.concurrent.RejectedExecutionException;

final class RenderThread extends Thread {
	final VideoRenderer renderer;
	private boolean stopped;
	int exitCode;
	private int sleepCount;
	int startCount;

	
	RenderThread(final VideoRenderer video) {
		renderer = video;
	}

	@Override
	public final void run() {
		try{
			// The executor has one thread, so the launcher holds it until it returns, and
			// ConvertThreads queued after it run behind it in order.
			renderer.executor.execute(new FfmpegLauncher(this));
		} catch (RejectedExecutionException ignored)  {
			return;
		}
		       
		while (!stopped) {
			try {				
				FrameBatch f = renderer.renderQueue.take();
				if (!f.isEnd) {
					int c = renderer.frameIndex++;
					try {
						renderer.executor.execute(new ConvertThread(this, f, c));
						continue;
					} catch (RejectedExecutionException ignored) {
					}
					break;
				}
				// The first end marker seen after the engine finishes reports the recording as
				// done, and the next one stops the thread.
				if (renderer.engine.finished) {
					if (sleepCount++ == 0) {
						TalkingFriendsApplication.getActivity().onRecordingFinished(renderer.engine);
						continue;
					}
					shutdown(false);
					break;
				}
				// Not finished yet: the marker goes back on both queues and is rechecked after the
				// sleep.
				renderer.renderQueue.put(renderer.endMarker);
				renderer.muxQueue.put(renderer.endMarker);
			} catch (InterruptedException e) {
				shutdown(false);
				continue;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException no) {
			}
		}
	}

	final void shutdown(boolean success) {
		stopped = true;
		new ConversionFinisher(this, success).start();
	}
}
