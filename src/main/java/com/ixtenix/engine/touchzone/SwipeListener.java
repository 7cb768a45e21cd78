/*
 * Receives a step of -1, +1 or 0 from the swipe actions in this package.
 */
package com.ixtenix.engine.touchzone;

public interface SwipeListener {
	public abstract void onStep(int step);
}
