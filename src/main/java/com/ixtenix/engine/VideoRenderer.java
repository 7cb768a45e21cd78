/*
 * Turns a recorded session into audio and frame batches for the encoder. advanceTo files pending
 * clip starts and stops, mixes a tenth of a second of PCM per frame into the cache, and, five
 * frames behind, puts a FrameBatch on both queues. start picks the output file, creates a
 * one-thread executor and starts a RenderThread. drawFrame composites a batch into a shared
 * 320x480 RGB565 bitmap and passes its pixels to JFFMPEG, while nextFrame and encodedFrames feed
 * the progress count.
 */
package com.ixtenix.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.audio.AudioClip;
import com.ixtenix.ffmpeg.JFFMPEG;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class VideoRenderer {
	private Paint paint;

	private RenderThread renderThread;

	/**
	 * Frames at or past this index get silence; resetLayers sets it to Integer.MAX_VALUE, meaning
	 * no limit.
	 */
	private int frameLimit;
	/**
	 * Index of the next frame whose audio advanceTo mixes; batches trail it by five.
	 */
	private int nextFrame;
	private List<AudioClip> activeLayers;
	VideoRecorder engine;
	VideoCache cache;

	/**
	 * Both queues receive the same batches and end markers, and RenderThread consumes renderQueue.
	 */
	LinkedBlockingQueue<FrameBatch> renderQueue;
	LinkedBlockingQueue<FrameBatch> muxQueue;
    FrameBatch endMarker;
    FrameData currentFrame;
    List<FrameData> frameList;
    int frameIndex;
    ExecutorService executor;
    public boolean useTempFile;
    private int encodedFrames;

    public VideoRenderer() {
		
	}

	/**
	 * Draws the word twice at the same spot: first stroked in the given color with width size/4,
	 * then filled white on top. The bitmap is as wide as the unstroked text plus a stroke on each
	 * side, so at size 40 (stroke 10) a word measuring 100 px gets a 120 px bitmap.
	 */
	public static Bitmap renderText(final String word, final int size, final String color) {
		final float textSize = size;
		final float strokeWidth = size / 4f;
		Paint brush = new Paint();
		brush.setColor(Color.parseColor(color));
		brush.setTextSize(textSize);
		brush.setTypeface(Typeface.DEFAULT_BOLD);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeWidth(strokeWidth);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setAntiAlias(true);

		Paint fillPaint = new Paint();
		fillPaint.setARGB(255, 255, 255, 255);
		fillPaint.setTextSize(textSize);
		fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
		fillPaint.setAntiAlias(true);

		// x is the baseline's distance from the top edge and is reused as the drawText y
		// coordinate.
		final int x = Math.round(-brush.ascent() + strokeWidth);
		final int y = Math.round(brush.descent() + strokeWidth);
		final int w = Math.round(fillPaint.measureText(word) + strokeWidth * 2);
		final int h = x + y;

		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(word, strokeWidth, x, brush);
		canvas.drawText(word, strokeWidth, x, fillPaint);
		return bitmap;
	}

	public final void stop() {
		if (renderThread != null)
			renderThread.shutdown(true);
		JFFMPEG.quit();
	}

	VideoRenderer(VideoRecorder inc) {
		engine = inc;
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		TalkingFriendsApplication.getActivity().getPreferencesName();
		inc.resetSets();
		FunNetworkUtils.init();

		// Creating the cache wipes its directory and reopens the PCM file, so each renderer starts
		// from empty files.
		cache = new VideoCache();

		synchronized (this) {
			if (activeLayers == null)
				resetLayers();
		}
		FrameBatch e = new FrameBatch();
		e.isEnd = true;
		endMarker = e;
		renderQueue = new LinkedBlockingQueue<FrameBatch>();
		muxQueue = new LinkedBlockingQueue<FrameBatch>();
		if (VideoRecorder.isSupportedCpu())
			inc.signalRender();
	}

	public final boolean start() {		
		if (useTempFile)
		    engine.outputFile = TalkingFriendsApplication.getRecordingFile(false);
		else
		    engine.outputFile = TalkingFriendsApplication.getTempVideoFileFor(false);
		// If the output file already exists, start returns false without creating the executor or
		// the thread.
		if (!engine.outputFile.exists()) {
			frameIndex = 0;
			executor = Executors.newFixedThreadPool(1);
			engine.setEncoding(true);
			// The new renderQueue starts with everything already on muxQueue, so batches queued
			// before start are replayed to the render thread.
			renderQueue = new LinkedBlockingQueue<FrameBatch>(muxQueue);
			renderThread = new RenderThread(this);
			renderThread.start();
			return true;
		}
		return false;
	}

	public final void enqueueEnd() {
		try {
			renderQueue.put(endMarker);
			muxQueue.put(endMarker);
		} catch (InterruptedException e) {
			Log.e(VideoRecorder.TAG, "" + e, e);
		}
		// Batches lag five frames, so nextFrame - 5 of them exist: with nextFrame 42 and 30 frames
		// encoded, the count is 37 - 30 = 7.
		synchronized (this) {
			// the encoding's progress counts down from the frames queued and not yet encoded
			GameEngine.getInstance().listeners.setCount(Math.max(nextFrame - 5, 0) - encodedFrames);
		}
	}

	/**
	 * Clips started or removed since the last call are filed under time, so time must index
	 * frameTasks and removeTasks whenever any are pending; audio is then mixed for every frame up
	 * to time - 1.
	 */
	public final void advanceTo(final int time) {		
		for(AudioClip c : engine.activeItems){
			if(engine.frameTasks[time] == null)
				engine.frameTasks[time] = new ArrayList<AudioClip>(); 
			engine.frameTasks[time].add(c);
		}
		engine.activeItems.clear();
		for(AudioClip c : engine.removedItems){
			if(engine.removeTasks[time] == null)
				engine.removeTasks[time] = new ArrayList<AudioClip>(); 
			engine.removeTasks[time].add(c);
		}
		engine.removedItems.clear();
		// frames are queued for drawing with a delay of five frames
		while (nextFrame < time) {
			try {
				renderFrame(nextFrame);
				if (nextFrame >= 5) {
					// When nextFrame reaches 5, the batch for frame 0 is queued.
					final FrameBatch batch = new FrameBatch(this, nextFrame - 5);
					renderQueue.put(batch);
					muxQueue.put(batch);
				}
			} catch (InterruptedException e) {
				Log.e(VideoRecorder.TAG, "" + e, e);
			}
			nextFrame++;
		}
	}

	/**
	 * Stops every clip still being mixed, starts an empty layer list and lifts the frame limit.
	 */
	private synchronized void resetLayers() {
		if (activeLayers != null)
			for (final AudioClip layer : activeLayers) {
				layer.onStop();
			}
		activeLayers = new LinkedList<AudioClip>();
		frameLimit = Integer.MAX_VALUE;
	}

	final synchronized void setFrameLimit(final int limit) {
		frameLimit = limit;
	}

	// writes one frame (a tenth of a second) of mixed 16-bit PCM audio to the cache
	private synchronized void renderFrame(int frameNr) {
		if (activeLayers == null)
			resetLayers();
		// Each frame holds sampleRate/10 two-byte samples; a rate of 22050 would give 2205 samples
		// in 4410 bytes.
		if (frameNr >= frameLimit) {
			final byte[] silence = new byte[(TalkingFriendsApplication.sampleRate / 10) * 2];
			cache.writeSamples(silence);
		} else if (frameNr < engine.frameTasks.length) {
			List<AudioClip> starting = engine.frameTasks[frameNr];
			if (starting != null)
				for (final AudioClip clip : starting) {
					if (clip != null) {
						activeLayers.add(clip);
						clip.onStart();
						clip.resetReadPos();
						clip.clearFade();
						clip.enableLoop();
					}
				}

			List<AudioClip> removals = engine.removeTasks[frameNr];
			if (removals != null)
				for (final AudioClip removed : removals) {
					if (removed != null) {
						// Removal compares by identity and drops every occurrence, calling onStop
						// for each.
						Iterator<AudioClip> i = activeLayers.iterator();
						while (i.hasNext()) {
							AudioClip cl = i.next();
							if (cl == removed) {
								i.remove();
								removed.onStop();
							}
						}
					}
				}
			if (engine.releaseTasks[frameNr] != null)
				for (AudioClip c : engine.releaseTasks[frameNr]) {
					// Release and hold apply only to clips still active, and a stopped clip stays
					// in the list.
					if (activeLayers.contains(c))
						c.stop();
				}
			if (engine.holdTasks[frameNr] != null)
				for (AudioClip c : engine.holdTasks[frameNr]) {
					if (activeLayers.contains(c))
						c.fadeIn();
				}

			for (AudioClip c : activeLayers)
				c.fadeOutStep();

			if (engine.volumeChanges[frameNr] != null)
				for (BitmapLoader r : engine.volumeChanges[frameNr]) {
					r.clip.setVolume(r.volume);
				}
			short[] mix = new short[TalkingFriendsApplication.sampleRate / 10];
			java.util.Arrays.fill(mix, (short) 0);
			for (final AudioClip layer : activeLayers) {
				if (layer != null) {
					short[] samples = layer.nextBuffer();
					for (int i = 0; samples != null && i < samples.length; i++) {
						// Each sample is scaled by (0.8 + 0.2n)/n for n active layers: 1.0 for one
						// layer, 0.6 for two and 0.4 for four.
						mix[i] += (int) (samples[i]
								* (0.8f + activeLayers.size() * 2f / 10f) / activeLayers.size());
					}
				}
			}
			final byte[] bytes = new byte[(TalkingFriendsApplication.sampleRate / 10) * 2];
			// Samples are written low byte first, matching ffmpeg's s16le input, so 0x1234 becomes
			// 0x34 then 0x12.
			for (int i = 0; i < mix.length; i++) {
				bytes[i * 2 + 1] |= ((mix[i] & 0xff00) >> 8);
				bytes[i * 2] |= (mix[i] & 0x00ff);
			}
			cache.writeSamples(bytes);
		} else {
			final byte[] silence = new byte[(TalkingFriendsApplication.sampleRate / 10) * 2];
			java.util.Arrays.fill(silence, (byte) 0);
			cache.writeSamples(silence);
		}
	}

	/**
	 * Scales uniformly so the source width maps to 320 px; a 640 px wide image gets 0.5, and its
	 * height shrinks by the same factor.
	 */
	private synchronized Matrix scaleMatrix(int originX) {
		float scale = 320f / originX;
		Matrix matrix = new Matrix();
		matrix.preScale(scale, scale);
		return matrix;
	}
	
	final void drawFrame(FrameBatch frameToDraw, int num) {		
		try {			
			Bitmap bm = frameToDraw.image.bitmap;
			if(bm == null)
			    bm = frameToDraw.image.getBitmap(TalkingFriendsApplication.getInstance(), false);
			int scaleOriginX = bm.getWidth();

			// The frame bitmap and the pixel buffer are static, created on first use and reused
			// for every frame.
			if (VideoRecorder.frameBitmap == null)
				VideoRecorder.frameBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(VideoRecorder.frameBitmap);
			canvas.drawBitmap(bm, scaleMatrix(scaleOriginX), paint);
			if(frameToDraw.overlays.size() != 0)
			for(FrameData overlay : frameToDraw.overlays){
				Bitmap over = overlay.bitmap;
				if(over == null)
				    over = overlay.getBitmap(TalkingFriendsApplication.getInstance(), false);
				Matrix mat = scaleMatrix(scaleOriginX);				
				// The translation applies before the scale, so overlay origins are in source
				// pixels: origin (100, 200) at scale 0.5 lands at (50, 100).
				mat.preTranslate(overlay.originX, overlay.originY);
				mat.postTranslate(0, 0);
				canvas.drawBitmap(over, mat, paint);
			}

			final FrameListener listener = engine.frameListener;
			if (listener != null)
				listener.onFrame(num, VideoRecorder.frameBitmap);

			final Bitmap thumb = VideoRecorder.frameBitmap;
			// Two bytes per RGB565 pixel gives 320 x 480 x 2 = 307200 bytes, the raw frame size
			// ffmpeg is told to read.
			if (VideoRecorder.pixelBuffer == null)
				VideoRecorder.pixelBuffer = new byte[thumb.getWidth() * thumb.getHeight() * 2];

			final java.nio.ByteBuffer buf = ByteBuffer.wrap(VideoRecorder.pixelBuffer);
			buf.order(ByteOrder.nativeOrder());
			thumb.copyPixelsToBuffer(buf);

			JFFMPEG.addImage(num, VideoRecorder.pixelBuffer);
			// Shares the lock with enqueueEnd so the progress count sees a consistent total.
			synchronized (this) {
				encodedFrames++;
				GameEngine.getInstance().listeners.countDown();
			}
		} catch (IOException ko) {
			Log.e(VideoRecorder.TAG, "" + ko, ko);
		}
	}
}
