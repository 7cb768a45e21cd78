package com.ixtenix.talkingfriends.events;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

/**
 * Event bus class.
 *
 */
public class EventBus {

	private static final String TAG = EventBus.class.getName();

	/**
	 * Created lazily without locking. new Handler() binds it to the looper of the thread that
	 * first calls getInstance.
	 */
	private static EventBus sharedInstance;

	private final Handler handler;

	private final ListenerRegistry listenerRegistry;

	public static EventBus getInstance() {
		if(sharedInstance == null) {
			sharedInstance = new EventBus();
		}
		return sharedInstance;
	}

	public EventBus() {
		this(new Handler());
	}

	private EventBus(final Handler handler) {
		this.handler = handler;
		listenerRegistry = new ListenerRegistry();
	}

	public final void fireEvent(final int pEventId) {
		fireEventWithData(pEventId, null);
	}

	public final void fireEventWithData(final int pEventId, final Object data) {
		// Firing, adding and removing must run on the handler's looper thread, otherwise
		// IllegalStateException is thrown. The post variants queue this work onto that thread.
		assertSameThread();
		Set<EventListener> listeners = listenerRegistry.getListeners(pEventId);
		if (listeners == null || listeners.isEmpty()) {
			Log.d(TAG, "No listeners to fire eventId=" + pEventId + " on");
			return;
		}
		Log.d(TAG, "Firing eventId=" + pEventId + " on " + listeners.size() + " listeners");

		// The copy lets listeners add or remove themselves during dispatch without a
		// ConcurrentModificationException.
		for (EventListener listener : new ArrayList<EventListener>(listeners)) {	// iterate over a copy of the set
			listener.onEvent(pEventId, data);
		}
	}

	public final void postDefaultEvent() {
		postEvent(-151, null);
	}

	/**
	 * Posts specified event to this handler's event queue.
	 *
	 * @param eventId id of the event
	 * @param data data of the event
	 */
	public final void postEvent(final int eventId, final Object data) {
		// Asynchronous and callable from any thread. Listeners run later on the handler's thread.
		handler.post(new FireEventTask(this, eventId, data));
	}

	public final void addListener(final int eventId, final EventListener listener) {
		assertSameThread();
		listenerRegistry.addListener(eventId, listener);
	}

	/**
	 * Same as addListener but called only from handler's looper.
	 *
	 * @param eventId id of the event
	 * @param listener listener
	 */
	public final void postAddListener(final int eventId, final EventListener listener) {
		handler.post(new AddListenerTask(this, eventId, listener));
	}

	public final void removeListener(final int eventId, final EventListener listener) {
		assertSameThread();
		listenerRegistry.removeListener(eventId, listener);
	}

	/**
	 * Same as removeListener but called only from handler's looper.
	 *
	 * @param eventId id of the event
	 * @param listener listener
	 */
	public final void postRemoveListener(final int eventId, final EventListener listener) {
		handler.post(new RemoveListenerTask(this, eventId, listener));
	}

	private void assertSameThread() {
		if (Thread.currentThread() != handler.getLooper().getThread()) {
			throw new IllegalStateException("Not called from same thread that created "
				+ getClass().getSimpleName());
		}
	}

}
