// Stand-in for the SoundTouch library behind the native wrapper, in plain Java: the tempo is changed by
// overlap-add of Hann-windowed sequences, the pitch by linear resampling. 16-bit mono, streaming.
package com.ixtenix.soundtouch;

public class SoundTouch {
	private int sampleRate, sequenceMs = 40, seekMs = 15, size, seek, last = -1;
	private float semitones, rateChange;
	private float[] window, acc, in = new float[4096], mid = new float[4096];
	private short[] out = new short[4096];
	private int inLen, midLen, outLen;
	private double inPos, midPos;

	public SoundTouch(int sampleRate) {
		setSampleRate(sampleRate);
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		int n = Math.max(16, sequenceMs * sampleRate / 1000) & ~1;
		seek = seekMs * sampleRate / 1000;
		if (n == size) return;
		size = n;
		window = new float[n];
		for (int i = 0; i < n; i++) window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / n));
		acc = new float[n];
	}

	/** Pitch only, in semitones. */
	public void setPitchSemiTones(int semitones) {
		this.semitones = semitones;
	}

	/** Playback rate change in percent: tempo and pitch both change by 1 + rate / 100. */
	public void setRateChange(float rate) {
		rateChange = rate;
	}

	/**
	 * Only the sequence and seek-window lengths take effect here; the anti-alias filter,
	 * quick-seek and overlap settings are ignored, though SoundTouch applies them.
	 */
	public void setSetting(int id, int value) {
		if (id == JSoundTouchConstants.SETTING_SEQUENCE_MS && value > 0) {
			sequenceMs = value;
			setSampleRate(sampleRate);
		} else if (id == JSoundTouchConstants.SETTING_SEEKWINDOW_MS && value >= 0) {
			seekMs = value;
			setSampleRate(sampleRate);
		}
	}

	public void putSamples(ShortArray samples, long n) {
		in = fit(in, inLen + (int) n);
		for (int i = 0; i < n; i++) in[inLen++] = samples.items[i];
		process();
	}

	/** Moves up to max processed samples into samples; returns how many. */
	public long receiveSamples(ShortArray samples, long max) {
		int n = (int) Math.min(Math.min(max, outLen), samples.items.length);
		System.arraycopy(out, 0, samples.items, 0, n);
		System.arraycopy(out, n, out, 0, outLen - n);
		outLen -= n;
		return n;
	}

	/** Pushes the samples still held inside out to the output, as the library does with silence. */
	public void flush() {
		in = fit(in, inLen + 2 * size + seek);
		inLen += 2 * size + seek;
		process();
	}

	public void clear() {
		inLen = midLen = outLen = 0;
		inPos = midPos = 0;
		last = -1;
		java.util.Arrays.fill(acc, 0);
		java.util.Arrays.fill(in, 0);
	}

	private void process() {
		double rate = 1 + rateChange / 100.0, stretch = Math.pow(2, semitones / 12.0);
		int hop = size / 2;
		// Overlap-add (WSOLA): a sequence is read every hop / stretch samples, shifted within the
		// seek window to match the previous one's continuation, and written every hop samples.
		while (inPos + seek + size <= inLen) {
			int p = (int) inPos, best = p;
			if (last >= 0) {
				double top = -Double.MAX_VALUE;
				for (int d = Math.max(-seek, -p); d <= seek; d++) {
					double c = 0;
					for (int i = 0; i < hop; i += 2) c += in[p + d + i] * in[last + hop + i];
					if (c > top) { top = c; best = p + d; }
				}
			}
			for (int i = 0; i < size; i++) acc[i] += in[best + i] * window[i];
			last = best;
			mid = fit(mid, midLen + hop);
			System.arraycopy(acc, 0, mid, midLen, hop);
			midLen += hop;
			System.arraycopy(acc, hop, acc, 0, size - hop);
			java.util.Arrays.fill(acc, size - hop, size, 0);
			inPos += hop / stretch;
		}
		int drop = Math.max(0, Math.min((int) inPos - seek, last < 0 ? inLen : last + hop));
		System.arraycopy(in, drop, in, 0, inLen - drop);
		java.util.Arrays.fill(in, inLen - drop, inLen, 0);
		inLen -= drop;
		inPos -= drop;
		if (last >= 0) last -= drop;
		// Resampling by the whole pitch factor turns the stretched length back into the tempo's.
		double step = rate * stretch;
		while (midPos + 1 < midLen) {
			int i = (int) midPos;
			double f = midPos - i, v = mid[i] * (1 - f) + mid[i + 1] * f;
			if (outLen == out.length) out = java.util.Arrays.copyOf(out, outLen * 2);
			out[outLen++] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
			midPos += step;
		}
		drop = Math.min((int) midPos, midLen);
		System.arraycopy(mid, drop, mid, 0, midLen - drop);
		midLen -= drop;
		midPos -= drop;
	}

	private static float[] fit(float[] a, int n) {
		return n <= a.length ? a : java.util.Arrays.copyOf(a, Math.max(n, a.length * 2));
	}
}
