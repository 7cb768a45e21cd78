/*
 * Holds a video file path with its length in seconds and size in bytes; both numbers start at -1,
 * and toString prints them as they are.
 */
package com.ixtenix.video.convert;

public final class AviData {

	private String filePath;
	private int lengthInSeconds;
	private long sizeInBytes;
	
	
	public AviData(String filePath) {
		this.filePath = filePath;
		this.lengthInSeconds = -1;
		this.sizeInBytes = -1;
	}
	
	@Override
	public final String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("AviData[file=").append(filePath);
		buffer.append(", lengthInSeconds=").append(lengthInSeconds);
		buffer.append(", sizeInBytes=").append(sizeInBytes);
		return buffer.append("]").toString();
	}
	
}
