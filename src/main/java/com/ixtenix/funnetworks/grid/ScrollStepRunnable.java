package com.ixtenix.funnetworks.grid;

final class ScrollStepRunnable implements Runnable
{
	private ScrollRunnable parent;
	private int position;
	
	ScrollStepRunnable(ScrollRunnable parent, int position)
	{
		this.parent = parent;
		this.position = position;
	}
	
	@Override
	public void run()
	{
		// Feeds one step to onScroll with null MotionEvents and no vertical distance.
		this.parent.gallery.onScroll(null, null, position, 0);
	}
}
