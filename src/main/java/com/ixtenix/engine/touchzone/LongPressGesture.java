/*
 * Detects a press that stays within 30 pixels of its start. A pointer is armed when its first
 * event is a down (phase 0), which stores the time and start point. Moving too far, or taking
 * longer than triggerMillis plus 100 ms, disarms it. While it stays armed, a release fires the
 * action's id at once, and a delayed task posted on the zone fires it once the trigger time
 * passes. Release, cancel and leave all disarm the pointer.
 */
package com.ixtenix.engine.touchzone;

public final class LongPressGesture extends Gesture {

	GestureAction action;
	long pressTimes[];

	public LongPressGesture(TouchZone touchzone) {
		super(touchzone);
		pressTimes = new long[10];
	}

	public final LongPressGesture setAction(GestureAction gestureaction) {
		action = gestureaction;
		return this;
	}

	@Override
	protected final void onMove(int pointerId, int phase, int x, int y) {
		if (pressCount[pointerId] == 0 && phase == 0) {
			pressTimes[pointerId] = System.currentTimeMillis();
			startX[pointerId] = x;
			startY[pointerId] = y;
		}
		long timeMillis = System.currentTimeMillis();
		int deltaX = startX[pointerId] - x;
		int deltaY = startY[pointerId] - y;
		// 900 is 30 squared: a move of (18, 24) gives 324 + 576 = 900 and stays armed, while (18,
		// 25) gives 949 and disarms.
		if (deltaX * deltaX + deltaY * deltaY > 900) {
			pressTimes[pointerId] = 0L;
		}
		// With the default triggerMillis of 100, this disarms a press older than 200 ms.
		if (timeMillis - pressTimes[pointerId] > 100 + zone.triggerMillis) {
			pressTimes[pointerId] = 0L;
		}
		// An up event is not passed to super, so later gestures in the chain see it only through
		// the leave call in the armed branch.
		if (phase == 1) {
			if (pressTimes[pointerId] != 0L) {
				if (action != null) {
					GestureAction action = this.action;
					action.target.engine.fireAction(action.id);
				}
				zone.leavePointer(pointerId, phase, x, y);
			} else if (action != null) {
				action.fire();
			}
		} else {
			// A task is posted for every armed non-up event, but only the first one that runs
			// while the pointer is still armed acts, because it cancels the pointer and that
			// clears the press time.
			if (pressTimes[pointerId] != 0L) {
				zone.postDelayed(new LongPressTask(this, pointerId),
						zone.triggerMillis);
			}
			super.onMove(pointerId, phase, x, y);
		}
	}

	@Override
	protected final void onRelease(int pointerId) {
		pressTimes[pointerId] = 0L;
		super.onRelease(pointerId);
	}

	@Override
	protected final void onCancel(int pointerId) {
		pressTimes[pointerId] = 0L;
		super.onCancel(pointerId);
	}

	@Override
	protected final void onLeave(int pointerId, int phase, int x, int y) {
		// fire() acts only when the action's pending id is not -4.
		if (action != null) {
			action.fire();
		}
		pressTimes[pointerId] = 0L;
		super.onLeave(pointerId, phase, x, y);
	}
}
