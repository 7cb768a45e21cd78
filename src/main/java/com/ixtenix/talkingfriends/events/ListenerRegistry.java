package com.ixtenix.talkingfriends.events;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;

/**
 * Registry of event listeners.
 *
 */
public class ListenerRegistry {

	private static final String TAG = ListenerRegistry.class.getName();

	/**
	 * One set per event id, so a listener is held at most once per id. Sets remain after removal,
	 * so lookups return null for ids never registered and may return empty sets. Access is not
	 * synchronized.
	 */
	private final Map<Integer, Set<EventListener>> listeners;

	/**
	 * Create new listener registry.
	 */
	public ListenerRegistry() {
		listeners = new HashMap<Integer, Set<EventListener>>();
	}

	/**
	 * Registers new event listener.
	 *
	 * @param eventId id of event to listen.
	 * @param listener listner to add.
	 *
	 */
	public final void addListener(final int eventId, final EventListener listener) {
		// A null listener throws IllegalArgumentException.
		Assert.notNull(listener, "listener must not be null");

		Set<EventListener> set = listeners.get(eventId);

		if (set == null) {
			set = new HashSet<EventListener>();
			listeners.put(eventId, set);
		}

		if (set.add(listener)) {
			Log.d(TAG, "Added listener " + listener + " for eventId=" + eventId);
		} else {
			Log.w(TAG, "Listener " + listener + " for eventId=" + eventId + " already exist");
		}
	}

	/**
	 * Removes existing event listener.
	 *
	 * @param eventId id of event to listen.
	 * @param listener listner to remove.
	 *
	 */
	public final void removeListener(final int eventId, final EventListener listener) {
		Assert.notNull(listener, "listener must not be null");

		Set<EventListener> set = listeners.get(eventId);

		if (set == null) {
			Log.w(TAG, "Listener " + listener + " for eventId=" + eventId + " does not exist");
			return;
		}

		if (set.remove(listener)) {
			Log.d(TAG, "Removed listener " + listener + " for eventId=" + eventId);
		} else {
			Log.w(TAG, "Listener " + listener + " for eventId=" + eventId + " does not exist");
		}
	}

	/**
	 * Returns the live set, not a copy. Callers must copy it before iterating if listeners may
	 * change meanwhile.
	 */
	public final Set<EventListener> getListeners(final int eventId) {
		return listeners.get(eventId);
	}
}
