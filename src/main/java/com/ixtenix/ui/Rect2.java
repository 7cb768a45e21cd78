package com.ixtenix.ui;

/**
 * Simple rectangle class with public members.
 * 
 */
public final class Rect2 {

	/**
	 * Rectangle left border.
	 */
	public int left = 0;

	/**
	 * Rectangle top border.
	 */
	public int top = 0;

	/**
	 * Rectangle right border.
	 */
	public int right = 0;

	/**
	 * Rectangle bottom border.
	 */
	public int bottom = 0;

	/**
	 * Creates a new rectangle and sets all borders.
	 * 
	 * @param l
	 *            Rectangle left border.
	 * @param t
	 *            Rectangle top border.
	 * @param r
	 *            Rectangle right border.
	 * @param b
	 *            Rectangle bottom border.
	 */
	public Rect2(final int l, final int t, final int r, final int b) {
		// No ordering is enforced, so left may exceed right and top may exceed bottom.
		this.left = l;
		this.top = t;
		this.right = r;
		this.bottom = b;
	}

	/**
	 * Creates a new rectangle - the default rectangle is empty.
	 */
	public Rect2() {
	}
}
