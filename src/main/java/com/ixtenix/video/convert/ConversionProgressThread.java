/*
 * Polls the video recorder and the native encoder every 100 ms and posts a start message, rising
 * progress percentages and a final cancel or completion message to a ConversionProgressHandler.
 * Listener callbacks therefore run on the handler's thread, not this one. The loop ends once the
 * recorder stops encoding.
 */
package com.ixtenix.video.convert;

import android.os.Handler;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.ffmpeg.JFFMPEG;

final class ConversionProgressThread extends Thread {
	
	private Handler handler;
	
	ConversionProgressThread(ConversionListener conversionListener) {
		ConversionController.listener = conversionListener;
		handler = new ConversionProgressHandler(conversionListener);
	}
	
	private int totalFrames;
	
	@Override
	public final void run() {
		
		totalFrames = GameEngine.getInstance().getVideoRecorder().getCurrentFrame();
		
		final Handler h = handler;
		h.sendMessage(h.obtainMessage(14, totalFrames));
		
		double lastProgress = 0;
		int frameNumber;
		
		while(true) {
			try {
				Thread.sleep(100);
			} catch(final InterruptedException e) {
			}
			
			if(!GameEngine.getInstance().getVideoRecorder().isEncoding()) {
				break;
			}
			
			totalFrames = GameEngine.getInstance().getVideoRecorder().getCurrentFrame();
			
			frameNumber = JFFMPEG.getFrameNumber();
			
			// Example: frame 45 of 180 gives 25.0. Values above 100 are capped, and only increases
			// are posted.
			double progress = (frameNumber * 100.0) / totalFrames;
			if(progress >= 100) {
				progress = 100;
			}
			
			if(progress <= lastProgress) {
				continue;
			}
			
			
			h.sendMessage(h.obtainMessage(1, progress));
			lastProgress = progress;
		}
		
		if(ConversionController.cancelled) {
    		h.sendMessage(h.obtainMessage(111, null));
    	} else {
    		h.sendMessage(h.obtainMessage(3, null));
    	}
	}

}
