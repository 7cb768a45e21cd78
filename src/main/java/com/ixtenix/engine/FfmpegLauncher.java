/*
 * Waits at minimum priority until the engine is signaled. It then builds an ffmpeg command that
 * reads the cache's raw RGB565 320x480 frames and its mono 16-bit PCM track, and encodes them at
 * 10 frames per second to the engine's output file. Once the engine's handler exists, it posts an
 * FfmpegTask with these arguments to that handler.
 */
package com.ixtenix.engine;

import com.ixtenix.ui.BlockingPoster;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.File;

final class FfmpegLauncher extends Thread {
	private RenderThread renderThread;
	
	FfmpegLauncher(RenderThread con) {
		renderThread = con;
	}

	@Override
	public final void run() {
		super.setPriority(Thread.MIN_PRIORITY);
		renderThread.renderer.engine.renderLock.lock();
		try {
			// The flag is rechecked after every wakeup, and an interrupt here ends the thread
			// without launching the encoder.
			while (!renderThread.renderer.engine.signaled) {
				try {
					renderThread.renderer.engine.renderReady.await();
				} catch (InterruptedException w) {
					return;
				}
			}
		} finally {
			renderThread.renderer.engine.renderLock.unlock();
		}
		final VideoRenderer renderer = renderThread.renderer;
		final File output = renderer.engine.outputFile;
		// img-%04d is ffmpeg's numbered-file pattern, so frame 7 is read from img-0007.
		String[] args = new String[] {
				"ffmpeg",
				"-y",
				"-analyzeduration",
				"0",
				"-f",
				"image2",
				"-r",
				"10",
				"-vcodec",
				"rawvideo",
				"-pix_fmt",
				"rgb565",
				"-s",
				"320x480",
				"-i",
				new File(renderer.cache.cacheDir, "img-%04d")
						.getAbsolutePath(),

				"-analyzeduration",
				"0",
				"-f",
				"s16le",
				"-ar",
				(new Integer(TalkingFriendsApplication.sampleRate)).toString(),
				"-ac",
				"1",
				"-i",
				renderer.cache.pcmFile.getAbsolutePath(),

				"-vcodec", "mpeg4", "-g", "1000", "-b:a", "64k", "-b:v",
				"448k", "-r", "10", "-ar", "16000", "-strict", "experimental",
				""+output
		};

		renderer.engine.lock.lock();
		try {
			// Unlike the first wait, an interrupt here is ignored and the loop keeps waiting.
			while (renderer.engine.handler == null) {
				try {
					renderer.engine.handlerReady.await();
				} catch (InterruptedException e) {
				}
			}
		} finally {
			renderer.engine.lock.unlock();
		}
		BlockingPoster.postAndWait(renderer.engine.handler, new FfmpegTask(renderer,
				args));
	}
}
