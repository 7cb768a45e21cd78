/*
 * Turns a drag into discrete steps on a horizontal and a vertical listener. Each move is measured
 * from a per-pointer start point. When the larger axis passes 20 pixels, a step of +1 or -1 goes
 * through a named action, the pointer is cancelled across the zone's chain, and the start moves to
 * the current point. direction and lastDirection are shared by all pointers, and suppressRepeat is
 * always true, so one direction cannot fire twice in a row until an up, a leave or another
 * direction comes between. Up and leave send a zero step.
 */
package com.ixtenix.engine.touchzone;

public final class SwipeGesture extends Gesture {

	protected SwipeListener horizontal;
	private int direction;
	private int lastDirection;
	private boolean suppressRepeat;
	protected SwipeListener vertical;

	public SwipeGesture(TouchZone touchzone, boolean flag) {
		super(touchzone);
		suppressRepeat = true;
	}

	@Override
	protected final void onMove(int pointerId, int phase, int x, int y) {
		if (pressCount[pointerId] == 0) {
			startX[pointerId] = x;
			startY[pointerId] = y;
		}
		if (phase != 1) {
			int dx = x - startX[pointerId];
			int dy = y - startY[pointerId];
			// Codes are 1 left, 2 right, 3 down, 4 up and 0 after an up, and a tie between |dx|
			// and |dy| goes to the vertical test. Example: start (100, 100) and move to (125, 110)
			// give dx 25, so code 2 and a horizontal step of +1 if the last code was not 2.
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 20) {
					direction = 2;
					if (canFire(direction)) {
						(new ForwardXAction(this, "x+1")).execute();
						// Cancelling resets the count and arming of every gesture in the zone's
						// chain for this pointer, which also disarms any chained long press.
						zone.cancelPointer(pointerId);
						startX[pointerId] = x;
						startY[pointerId] = y;
					}
				} else if (dx < -20) {
					direction = 1;
					if (canFire(direction)) {
						(new BackwardXAction(this, "x-1")).execute();
						zone.cancelPointer(pointerId);
						startX[pointerId] = x;
						startY[pointerId] = y;
					}
				}
			} else if (dy > 20) {
				direction = 3;
				if (canFire(direction)) {
					(new ForwardYAction(this, "y+1")).execute();
					zone.cancelPointer(pointerId);
					startX[pointerId] = x;
					startY[pointerId] = y;
				}
			} else if (dy < -20) {
				direction = 4;
				if (canFire(direction)) {
					(new BackwardYAction(this, "y-1")).execute();
					zone.cancelPointer(pointerId);
					startX[pointerId] = x;
					startY[pointerId] = y;
				}
			}
		} else {
			direction = 0;
			(new ResetAction(this, "")).execute();
		}
		super.onMove(pointerId, phase, x, y);
		// A move under the threshold, or a direction that did not fire, leaves the code unchanged,
		// so suppression carries over to the next move.
		lastDirection = direction;
	}

	@Override
	protected final void onRelease(int pointerId) {
		super.onRelease(pointerId);
	}

	@Override
	protected final void onLeave(int pointerId, int phase, int x, int y) {
		super.onLeave(pointerId, phase, x, y);
		if (horizontal != null) {
			horizontal.onStep(0);
		}
		if (horizontal != vertical && vertical != null) {
			vertical.onStep(0);
		}
		// Clearing both codes lets the next press fire in any direction.
		lastDirection = direction = 0;
		if (horizontal != null) {
			horizontal.onStep(0);
		}
		if (horizontal != vertical && vertical != null) {
			vertical.onStep(0);
		}
	}

	@Override
	protected final void onCancel(int pointerId) {
		super.onCancel(pointerId);
	}

	private boolean canFire(int direction) {
		return !suppressRepeat || direction != lastDirection;
	}

	public final SwipeGesture setHorizontal(SwipeListener swipelistener) {
		horizontal = swipelistener;
		return this;
	}

	public final SwipeGesture setVertical(SwipeListener swipelistener) {
		vertical = swipelistener;
		return this;
	}
}
