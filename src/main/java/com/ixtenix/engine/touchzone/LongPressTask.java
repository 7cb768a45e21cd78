/*
 * Runs as the delayed check of a long press: if the pointer is still armed (non-zero press time),
 * it fires the action's id and cancels the pointer in the zone, which disarms it for any later
 * tasks.
 */
package com.ixtenix.engine.touchzone;

final class LongPressTask implements Runnable {

	private LongPressGesture owner;
	private int pointerId;

	LongPressTask(LongPressGesture longpressgesture, int pointerId) {
		owner = longpressgesture;
		this.pointerId = pointerId;
	}

	@Override
	public final void run() {
		if (owner.pressTimes[pointerId] != 0L) {
			if (owner.action != null) {
				GestureAction action = owner.action;
				action.target.engine.fireAction(action.id);
			}
			owner.zone.cancelPointer(pointerId);
		}
	}
}
