// Stand-in for the SWIG module class of the native SoundTouch wrapper (plain Java, no native code).
package com.ixtenix.soundtouch;

public class JSoundTouch implements JSoundTouchConstants {

	/** Positions and sizes of the archive unpack and untar in progress (the Java extractor sets them); -1 = not started. */
	public static volatile long unpackPos = -1, unpackTotal = -1, untarPos = -1, untarTotal = -1;

	public static long getUnpackPos() {
		return unpackPos;
	}

	public static long getUnpackTotal() {
		return unpackTotal;
	}

	public static long getUntarPos() {
		return untarPos;
	}

	public static long getUntarTotal() {
		return untarTotal;
	}

	/** Prepares the native voice effect; this stand-in has none, so output passes unchanged. */
	public static long nasalizer_create(int sampleRate) {
		return 0;
	}
}
