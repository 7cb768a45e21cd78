/*
 * start2 clears cancelled and launches the progress thread, which registers listener. cancel sets
 * the flag and calls onCancel at once, and the thread later reads the flag to choose its final
 * message.
 */
package com.ixtenix.video.convert;

import java.util.concurrent.locks.ReentrantLock;

// TODO sync this class properly
public class ConversionController {
	
	protected static boolean cancelled;
	
	private static final String TAG = ConversionController.class.getName();
	
	private static final ReentrantLock lock = new ReentrantLock();
	
	static ConversionListener listener;
	
	public static void start2(final ConversionListener conversionListener) {
		cancelled = false;
		new ConversionProgressThread(conversionListener).start();
	}
	
	public static void cancel() {
		if(!cancelled) {
			cancelled = true;
			if(listener != null) {
				listener.onCancel();
			}
		}
	}
	
}
