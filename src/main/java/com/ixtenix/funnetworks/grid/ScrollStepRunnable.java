/*
 * Hands one step's distance to the gallery's onScroll as a horizontal scroll with no motion
 * events.
 */
package com.ixtenix.funnetworks.grid;

final class ScrollStepRunnable implements Runnable
{
	private ScrollRunnable parent;
	private int distance;
	
	ScrollStepRunnable(ScrollRunnable parent, int distance)
	{
		this.parent = parent;
		this.distance = distance;
	}
	
	@Override
	public void run()
	{
		this.parent.gallery.onScroll(null, null, distance, 0);
	}
}
