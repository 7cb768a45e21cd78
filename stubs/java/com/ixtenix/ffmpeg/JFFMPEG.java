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

	private static final Object LOCK = new Object();
	private static final java.util.Map<Integer, byte[]> images = new java.util.HashMap<Integer, byte[]>();
	private static volatile int running = 1, frameNumber;
	private static volatile boolean quit;

	/**
	 * Runs the converter for the arguments FfmpegLauncher gives: raw rgb565 frames (handed over by
	 * addImage while it runs) and an s16le PCM file become a Motion-JPEG AVI with the PCM track at
	 * the last argument. Returns 0, or -1 when quit.
	 */
	public static int main_ffmpeg(int argc, String[] argv) {
		int width = 320, height = 480, fps = 10, rate = 16000, inputs = 0;
		String pcm = null;
		for (int i = 0; i < argc - 1; i++) {
			if (argv[i].equals("-s") && inputs == 0) {
				String[] wh = argv[i + 1].split("x");
				width = Integer.parseInt(wh[0]);
				height = Integer.parseInt(wh[1]);
			} else if (argv[i].equals("-r") && inputs == 0) fps = Integer.parseInt(argv[i + 1]);
			else if (argv[i].equals("-ar") && inputs == 1) rate = Integer.parseInt(argv[i + 1]);
			else if (argv[i].equals("-i") && inputs++ == 1) pcm = argv[i + 1];
		}
		quit = false;
		frameNumber = 0;
		synchronized (LOCK) {
			if (images.isEmpty()) running = 1;
		}
		java.util.List<byte[]> jpegs = new java.util.ArrayList<byte[]>();
		try {
			while (true) {
				byte[] image;
				synchronized (LOCK) {
					// Frames arrive while the recording goes on and, after setIsRunning(2), while the
					// last ones are drawn; after setIsRunning(0) the first missing one ends the video.
					while ((image = images.remove(frameNumber)) == null && running != 0 && !quit) LOCK.wait(100);
				}
				if (quit) return -1;
				if (image == null) break;
				jpegs.add(jpeg(image, width, height));
				frameNumber++;
			}
			byte[] sound = pcm == null ? new byte[0] : java.nio.file.Files.readAllBytes(new java.io.File(pcm).toPath());
			writeAvi(new java.io.File(argv[argc - 1]), jpegs, sound, width, height, fps, rate);
			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			synchronized (LOCK) {
				images.clear();
			}
		}
	}

	/** Hands frame index (width * height rgb565 pixels in native byte order) to the running converter. */
	public static void addImage(int index, byte[] rgb565) {
		synchronized (LOCK) {
			images.put(index, rgb565.clone());
			LOCK.notifyAll();
		}
	}

	/** 1 running, 2 the last frames are being drawn, 0 stopped: no more frames. */
	public static void setIsRunning(int state) {
		synchronized (LOCK) {
			running = state;
			LOCK.notifyAll();
		}
	}

	/** Frames encoded so far in the current run. */
	public static int getFrameNumber() {
		return frameNumber;
	}

	/** Aborts the current run; no video is written. */
	public static void quit() {
		synchronized (LOCK) {
			quit = true;
			LOCK.notifyAll();
		}
	}

	private static byte[] jpeg(byte[] rgb565, int width, int height) throws java.io.IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.nio.ShortBuffer pixels = java.nio.ByteBuffer.wrap(rgb565).order(java.nio.ByteOrder.nativeOrder()).asShortBuffer();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = pixels.get() & 0xffff, r = p >> 11, g = (p >> 5) & 63, b = p & 31;
				image.setRGB(x, y, (r << 19 | r >> 2 << 16) | (g << 10 | g >> 4 << 8) | (b << 3 | b >> 2));
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** RIFF AVI: header list, one video (MJPG) and one audio (PCM mono 16-bit) stream, movi, idx1. */
	private static void writeAvi(java.io.File file, java.util.List<byte[]> frames, byte[] pcm, int width, int height, int fps, int rate) throws java.io.IOException {
		int n = frames.size(), per = rate / fps * 2, max = 0;
		java.io.ByteArrayOutputStream movi = new java.io.ByteArrayOutputStream(), idx = new java.io.ByteArrayOutputStream();
		for (int i = 0; i <= n; i++) {
			if (i < n) max = Math.max(max, chunk(movi, idx, "00dc", frames.get(i), 0, frames.get(i).length));
			int from = Math.min(i * per, pcm.length), to = i < n ? Math.min(from + per, pcm.length) : pcm.length;
			if (to > from) chunk(movi, idx, "01wb", pcm, from, to - from);
		}
		java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(300).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put(cc("LIST")).putInt(292).put(cc("hdrl")).put(cc("avih")).putInt(56).putInt(1000000 / fps).putInt(max * fps + rate * 2)
			.putInt(0).putInt(0x10).putInt(n).putInt(0).putInt(2).putInt(max).putInt(width).putInt(height).putLong(0).putLong(0);
		h.put(cc("LIST")).putInt(116).put(cc("strl")).put(cc("strh")).putInt(56).put(cc("vids")).put(cc("MJPG")).putInt(0).putInt(0)
			.putInt(0).putInt(1).putInt(fps).putInt(0).putInt(n).putInt(max).putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
			.putShort((short) width).putShort((short) height).put(cc("strf")).putInt(40).putInt(40).putInt(width).putInt(height)
			.putShort((short) 1).putShort((short) 24).put(cc("MJPG")).putInt(width * height * 3).putLong(0).putLong(0);
		h.put(cc("LIST")).putInt(92).put(cc("strl")).put(cc("strh")).putInt(56).put(cc("auds")).putInt(0).putInt(0).putInt(0)
			.putInt(0).putInt(2).putInt(rate * 2).putInt(0).putInt(pcm.length / 2).putInt(per).putInt(-1).putInt(2).putLong(0)
			.put(cc("strf")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		java.nio.ByteBuffer t = java.nio.ByteBuffer.allocate(24).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		t.put(cc("RIFF")).putInt(4 + 300 + 12 + movi.size() + 8 + idx.size()).put(cc("AVI ")).put(cc("LIST")).putInt(4 + movi.size()).put(cc("movi"));
		java.io.ByteArrayOutputStream idxHead = new java.io.ByteArrayOutputStream();
		idxHead.write(cc("idx1"));
		idxHead.write(java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(idx.size()).array());
		try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
			out.write(t.array(), 0, 12);
			out.write(h.array());
			out.write(t.array(), 12, 12);
			movi.writeTo(out);
			idxHead.writeTo(out);
			idx.writeTo(out);
		}
	}

	private static int chunk(java.io.ByteArrayOutputStream movi, java.io.ByteArrayOutputStream idx, String id, byte[] data, int off, int len) {
		java.nio.ByteBuffer e = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		e.put(cc(id)).putInt(0x10).putInt(4 + movi.size()).putInt(len);
		idx.write(e.array(), 0, 16);
		movi.write(e.array(), 0, 4);
		movi.write(e.array(), 12, 4);
		movi.write(data, off, len);
		if ((len & 1) != 0) movi.write(0);
		return len;
	}

	private static byte[] cc(String fourcc) {
		return fourcc.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}
}
