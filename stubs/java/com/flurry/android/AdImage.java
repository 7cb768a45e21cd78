// Stand-in for a Flurry AppCircle offer image.
package com.flurry.android;

public class AdImage {
	private byte[] imageData;

	public byte[] getImageData() {
		return imageData;
	}
}
