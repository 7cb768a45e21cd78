/*
 * Routes each pointer of a motion event on the container to the topmost visible zone under it. It
 * remembers, per pointer id, which zone currently holds that pointer. Moving into another zone
 * releases the pointer in the new zone and makes the old one leave, and moving outside every zone
 * makes the old one leave. An up or cancel clears the record so the next down starts fresh.
 */
package com.ixtenix.engine.touchzone;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public final class TouchDispatcher implements View.OnTouchListener {

	private final TouchZone activeZones[];
	private final List<TouchZone> zones;

	public TouchDispatcher(List<TouchZone> list) {
		activeZones = new TouchZone[10];
		zones = list;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		int action = motionevent.getAction();
		// Masks to the action code and folds the codes into two phases. Pointer-down (5) becomes
		// 0, pointer-up (6) becomes 1 for the lifted pointer only and a move (2) for the others,
		// and cancel (3) becomes 1, the same as up.
		int phase = action & 0xff;
		int upIndex = -1;
		if (phase == 6) {
			upIndex = motionevent.getActionIndex();
			phase = 2;
		} else if (phase == 5) {
			phase = 0;
		} else if (phase == 3) {
			phase = 1;
		}
		int j = 0;
		do {
			if (j >= motionevent.getPointerCount())
				break;
			int pointerId = motionevent.getPointerId(j);
			int pointerPhase = (j == upIndex) ? 1 : phase;
			// Pointer ids of ten or more fit neither this array nor the gestures' per-pointer
			// arrays, so the whole event is declined and any later pointers are skipped.
			if (pointerId >= activeZones.length)
				return false;
			float x = motionevent.getX(j);
			float y = motionevent.getY(j);
			boolean flag = false;
			// Searching from the end of the controller's own list means the zone added last wins
			// where zones overlap. right and bottom hold width and height, so the hit box is left
			// to left+width and top to top+height, half-open, in the container's coordinates.
			for (int p = zones.size() - 1; p >= 0; p--) {
				TouchZone zone = zones.get(p);
				int left = zone.getLeft();
				int top = zone.getTop();
				int right = zone.getWidth();
				int bottom = zone.getHeight();
				if (zone.getVisibility() == View.VISIBLE && x >= (float) left
						&& y >= (float) top && x < (float) (left + right)
						&& y < (float) (top + bottom)) {
					if (zone != activeZones[pointerId]) {
						// Releasing first clears the new zone's per-pointer counts, so its
						// gestures treat this event as the start of a press.
						zone.releasePointer(pointerId);
						if (activeZones[pointerId] != null) {
							TouchZone previous = activeZones[pointerId];
							int localX = (int) x - activeZones[pointerId].getLeft();
							int localY = (int) y - activeZones[pointerId].getTop();
							previous.leavePointer(pointerId, action, localX, localY);
						}
					}
					activeZones[pointerId] = zone;
					zone.movePointer(pointerId, pointerPhase, (int) x - left,
							(int) y - top);
					flag = true;
					break;
				}
			}

			if (!flag) {
				if (activeZones[pointerId] != null) {
					TouchZone touchzone = activeZones[pointerId];
					int localX = (int) x - activeZones[pointerId].getLeft();
					int localY = (int) y - activeZones[pointerId].getTop();
					touchzone.leavePointer(pointerId, action, localX, localY);
				}
				activeZones[pointerId] = null;
			}
			// Clearing after an up makes the next down for this id count as entering a zone, so it
			// gets the release above.
			if (pointerPhase == 1 && activeZones[pointerId] != null) {
				activeZones[pointerId] = null;
			}
			j++;
		} while (true);
		return true;
	}
}
