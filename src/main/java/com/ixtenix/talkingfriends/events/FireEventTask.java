/*
 * Runnable that postEvent posts to the bus handler, so fireEventWithData and every listener run on
 * the handler's thread.
 */
package com.ixtenix.talkingfriends.events;

final class FireEventTask implements Runnable {

	private EventBus eventBus;

	private int eventId;

	private Object data;

	FireEventTask(EventBus eventBus, int eventId, Object data) {
		this.eventBus = eventBus;
		this.eventId = eventId;
		this.data = data;
	}

	@Override
	public void run() {
		eventBus.fireEventWithData(eventId, data);
	}
}
