/*
 * Turns message codes from the progress thread into listener callbacks: 14 start, 1 progress with
 * a Double, 3 completion after notifying the video recorder, 15 error with a Throwable, 111
 * cancel; other codes are ignored.
 */
package com.ixtenix.video.convert;

import android.os.Handler;
import android.os.Message;

import com.ixtenix.engine.GameEngine;

final class ConversionProgressHandler extends Handler {
	
	private ConversionListener listener;

	ConversionProgressHandler(ConversionListener conversionListener) {
		listener = conversionListener;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 14:
			listener.onStart();
			break;
		case 1:
			listener.onProgress((Double)msg.obj);
			break;
		case 3:
			GameEngine.getInstance().videoRecorder.onConversionFinished();
			listener.onComplete2();
			break;
		case 15:
			listener.onError3((Throwable)msg.obj);
			break;
		case 111:
			listener.onCancel();
			break;
		default:
			break;
		}
	}
}
