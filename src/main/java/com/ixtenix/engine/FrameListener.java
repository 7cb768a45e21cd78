/*
 * Callback interface that receives a frame index together with its bitmap.
 */
package com.ixtenix.engine;

import android.graphics.Bitmap;

public interface FrameListener {
	
	public void onFrame(int frame, Bitmap bitmap);

}
