/*
 * Runnable that EventBus.postRemoveListener posts to the bus handler, so removeListener, which
 * checks the calling thread, runs on the handler's thread.
 */
package com.ixtenix.talkingfriends.events;

final class RemoveListenerTask implements Runnable {

	private EventBus eventBus;

	private int eventId;

	private EventListener listener;

	RemoveListenerTask(EventBus eventBus, int eventId, EventListener listener) {
		this.eventBus = eventBus;
		this.eventId = eventId;
		this.listener = listener;
	}

	@Override
	public void run() {
		eventBus.removeListener(eventId, listener);
	}
}
