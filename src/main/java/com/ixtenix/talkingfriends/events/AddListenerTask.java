/*
 * Runnable that EventBus.postAddListener posts to the bus handler, so addListener, which checks
 * the calling thread, runs on the handler's thread.
 */
package com.ixtenix.talkingfriends.events;

final class AddListenerTask implements Runnable {

	private EventBus eventBus;

	private int eventId;

	private EventListener listener;

	AddListenerTask(EventBus eventBus, int eventId, EventListener listener) {
		this.eventBus = eventBus;
		this.eventId = eventId;
		this.listener = listener;
	}

	@Override
	public void run() {
		eventBus.addListener(eventId, listener);
	}
}
