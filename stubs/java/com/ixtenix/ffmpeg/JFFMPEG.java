// Stand-in for the native ffmpeg wrapper library (JNI): plain Java in place of the native code.
package com.ixtenix.ffmpeg;

public final class JFFMPEG {

	private JFFMPEG() {
	}

	/** CPU family as the native library reports it: 1 for ARM, 0 for anything else. */
	public static int getCPUFamily() {
		String arch = System.getProperty("os.arch", "");
		return arch.startsWith("arm") || arch.startsWith("aarch64") ? 1 : 0;
	}

	/** CPU feature bits; bit 1 is NEON, which every 64-bit ARM CPU has. */
	public static int getCPUFeatures() {
		return System.getProperty("os.arch", "").startsWith("aarch64") ? 1 : 0;
	}
}
