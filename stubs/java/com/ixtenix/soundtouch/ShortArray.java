// Stand-in for the SWIG array of the native SoundTouch wrapper: a plain Java short array.
package com.ixtenix.soundtouch;

public class ShortArray {
	short[] items;

	public ShortArray(int n) {
		items = new short[n];
	}

	public void setitem(int i, short value) {
		items[i] = value;
	}

	public short getitem(int i) {
		return items[i];
	}

	/** The pointer the native calls take; here the array itself. */
	public ShortArray cast() {
		return this;
	}

	public void delete() {
		items = null;
	}
}
