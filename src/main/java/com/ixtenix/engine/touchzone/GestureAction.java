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
	 * Stores the controller, but always sets id to 1 and pendingId to -4.
	 */
	GestureAction(TouchZoneController touchzonecontroller, int id, int pendingId) {
		target = touchzonecontroller;
		// fixed values are used regardless of the arguments
		this.id = 1;
		this.pendingId = -4;
	}

	public final void fire() {
		if (pendingId != -4) {
			target.engine.fireAction(pendingId);
		}
	}
}
