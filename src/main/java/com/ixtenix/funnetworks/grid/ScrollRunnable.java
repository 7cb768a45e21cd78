/*
 * Spreads one scroll distance over ten equal steps posted to the gallery about 30 ms apart, with
 * the scroll handler's scrolling flag set under its lock for the whole run.
 */
package com.ixtenix.funnetworks.grid;

final class ScrollRunnable implements Runnable
{
	final O7Gallery gallery;
	private int distance;
	
	ScrollRunnable(O7Gallery gallery, float distance)
	{
		this.gallery = gallery;
		this.distance = (int)distance;
	}
	
	@Override
	public void run()
	{
		synchronized (gallery.scrollHandler)
		{
			gallery.scrollHandler.scrolling = true;
		}
		try
		{
			int step = distance / 10;
			for (int i = 0; i < 10; i++)
			{
				gallery.post(new ScrollStepRunnable(this, step));
				try
				{
					Thread.sleep(30);
				}
				catch (InterruptedException e) { }
			}
			// Integer division drops the remainder, e.g. distance 95 gives step 9 and remaining 5,
			// which is posted as one final task.
			int remaining = distance - step * 10;
			if (remaining != 0)
				gallery.post(new ScrollTask(this, remaining));
		}
		finally
		{
			// In finally, so the flag is cleared even if posting throws.
			synchronized (gallery.scrollHandler)
			{
				gallery.scrollHandler.scrolling = false;
			}
		}
	}
}
