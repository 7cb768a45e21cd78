/*
 * Holds bubbles in order and shows the head bubble; dismissal of the head drives showNext() or
 * dismissCurrent(), while start() binds an activity and stop() dismisses the head.
 */
package com.ixtenix.ui;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queue of bubbles shown one at a time.
 *
 */
public class BubbleQueue {
	
	private Queue<Bubble> queue;
	private Activity activity;
	private boolean started;
	
	public BubbleQueue() {
		queue = new LinkedList<Bubble>();
	}
	
	public synchronized final BubbleQueue enqueue(Bubble bubble) {
		// Before start(), only persistent bubbles are kept; others are silently dropped.
		if (started || bubble.persistent) {
			queue.offer(bubble);
			bubble.queue = this;
			if (queue.size() == 1 && started) {
				bubble.show();
			}
		}
		return this;
	}
	
	public synchronized final BubbleQueue showNext() {
		if (started) {
			// The polled bubble is the one just dismissed by touch or timeout.
			queue.poll();
			if (queue.size() != 0) {
				Bubble next = queue.peek();
				next.activity = activity;
				next.show();
			}
		}
		return this;
	}
	
	public synchronized final BubbleQueue dismissCurrent() {
		queue.poll();
		return this;
	}
	
	public synchronized final BubbleQueue start(Activity activity) {
		this.activity = activity;
		started = true;
		Bubble current = queue.peek();
		if (current != null) {
			current.activity = activity;
			current.show();
		}
		return this;
	}
	
	public synchronized final BubbleQueue stop() {
		started = false;
		Bubble current = queue.peek();
		if (current != null) {
			// A zero stamp always passes dismiss's check; the bubble leaves the queue only if it
			// was shown for over 3000 ms.
			current.dismiss(false, 0);
		}
		return this;
	}
}
