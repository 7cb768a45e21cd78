package com.ixtenix.engine.touchzone;

/**
 * The value -4 in pendingId means there is nothing to fire.
 */
public final class GestureAction {

	TouchZoneController target;
	int id;
	private int pendingId;

	public GestureAction() {
	}

	/**
	 * Stores the controller, id and pendingId.
	 */
	GestureAction(TouchZoneController touchzonecontroller, int id, int pendingId) {
		target = touchzonecontroller;
		// the given values are stored as passed
		this.id = id;
		this.pendingId = pendingId;
	}

	public final void fire() {
		if (pendingId != -4) {
			target.engine.fireAction(pendingId);
		}
	}
}
