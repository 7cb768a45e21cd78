package com.ixtenix.engine;

import android.util.Log;

import com.ixtenix.ffmpeg.JFFMPEG;
import com.ixtenix.ui.SignalRunnable;

/**
 * Runs ffmpeg with the given arguments, pausing the recorder for the whole run and resuming it
 * afterwards.
 */
final class FfmpegTask extends SignalRunnable {
	private VideoRenderer renderer;
	private String[] args;

	FfmpegTask(VideoRenderer con, String[] co) {
		renderer = con;
		args = co;
	}

	@Override
	public final void run() {
		// Signals before starting ffmpeg, so a caller blocked on this task resumes without waiting
		// for the conversion to end.
		super.signal();
		Log.d("==010==", "ffmpeg started");
		renderer.engine.setEncoding(true);
		JFFMPEG.main_ffmpeg(args.length, args);
		// the encoded video becomes the message video as soon as the encoding ends
		renderer.engine.onConversionFinished();
		renderer.engine.setEncoding(false);
		Log.d("==010==", "ffmpeg done");
	}
}
