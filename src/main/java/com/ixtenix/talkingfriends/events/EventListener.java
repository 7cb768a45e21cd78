package com.ixtenix.talkingfriends.events;

/**
 * Listener interface for events.
 *
 */
public interface EventListener {

	/**
	 * On event listener method.
	 *
	 * @param eventId id of event
	 * @param data data of event
	 */
	void onEvent(int eventId, Object data);
}
