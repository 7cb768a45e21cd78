/*
 * Maps swipe steps to state-machine actions in forward order: step -1 fires ids[0], +1 fires
 * ids[1], and 0 fires ids[2] only when the array holds three ids.
 */
package com.ixtenix.engine.touchzone;

final class ForwardListener implements SwipeListener {

	private TouchZoneController owner;
	private int ids[];

	ForwardListener(TouchZoneController touchzonecontroller, int ai[]) {
		owner = touchzonecontroller;
		ids = ai;
	}

	@Override
	public final void onStep(int direction) {
		if (direction < 0) {
			owner.engine.fireAction(ids[0]);
		} else if (direction > 0) {
			owner.engine.fireAction(ids[1]);
		} else if (ids.length == 3) {
			owner.engine.fireAction(ids[2]);
		}
	}
}
