/*
 * Builds a popup of reward entries, attaches it to the activity on the UI thread, and removes it
 * on touch or after ten seconds before telling its BubbleQueue what comes next. Each show() stamps
 * a fresh shownAt time and hands that stamp to its touch listener and timeout task, so dismiss()
 * can discard events from an earlier showing. The dismissed flag, guarded by lock, keeps
 * BubbleLayoutTask from attaching a container once dismissal has begun.
 */
package com.ixtenix.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.talkingfriends.RewardEntry;
import com.ixtenix.talkingfriends.gui.BubbleView;
import com.ixtenix.tomsmessengerfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bubble showing reward entries; dismissed on touch or after a timeout.
 *
 */
public class Bubble {

	protected List<RewardEntry> items;
	public Activity activity;
	public BubbleQueue queue;
	protected RelativeLayout container;
	public BubbleView view;
	public boolean persistent;
	
	private long shownAt;
	protected boolean dismissed;
	
	protected Lock lock = new ReentrantLock();
	
	protected boolean active = false;

	public Bubble(Activity activity) {
		this.activity = activity;
		items = new ArrayList<RewardEntry>();
	}
	
	/**
	 * Every added entry uses the same coin icon with the given text as its label; returns this for
	 * chaining.
	 */
	public final Bubble addText(String text) {
		RewardEntry re = new RewardEntry(R.drawable.wardrobe_reward_coins, text);
		items.add(re);
		return this;
	}
	
	public synchronized final boolean show() {
		boolean shown = false;
		
		// With no items nothing is built and false is returned.
		if (items.size() != 0) {
			dismissed = false;
			final long myShownAt = System.currentTimeMillis(); 
			shownAt = myShownAt;
			view = new BubbleView(activity);
			container = new RelativeLayout(activity);
			container.setOnTouchListener(new BubbleTouchListener(this, myShownAt));
			
			BitmapDrawable bg = (BitmapDrawable)activity.getResources().getDrawable(R.drawable.bubblebig);
			container.setBackgroundDrawable(bg);
			
			final LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER);
			activity.runOnUiThread(new BubbleLayoutTask(this, ll));
			
			container.postDelayed(new BubbleTimeoutTask(this, myShownAt), 10 * 1000);
			shown = true;
		}
		
		return shown;
	}
	
	public synchronized final void dismiss(boolean touchHide, long originalShownAt) {
		// Ignore dismissals meant for an earlier showing; 0 always matches
		if (originalShownAt != shownAt && originalShownAt != 0) {
			return;
		}
		
		lock.lock();
		try {
			dismissed = true;
		} finally {
			lock.unlock();
		}
		
		if (container != null) {
			if (container.getParent() != null) {
				((ViewGroup)container.getParent()).removeView(container);
				
		        view.release();
		        
		        long now = System.currentTimeMillis();
				if (touchHide) {
					this.queue.showNext();
				} else {
					// Example: shown at 1000 ms and stopped at 2500 ms gives 1500, so the bubble
					// stays at the queue head and is shown again on the next start.
					if (now - shownAt > 3000) {
						this.queue.dismissCurrent();
					}
				}
				
			}
		}
	}
}
