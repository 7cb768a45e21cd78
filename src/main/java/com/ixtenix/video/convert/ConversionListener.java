/*
 * Callbacks with empty bodies, so subclasses override only the events they need.
 */
package com.ixtenix.video.convert;

public class ConversionListener {

	public void onStart() {
	}

	public void onProgress(double progress) {
	}
	
	public void onComplete2() {
	}
	
	public void onError3(Throwable t) {
	}
	
	public void onCancel() {
	}
	
}
