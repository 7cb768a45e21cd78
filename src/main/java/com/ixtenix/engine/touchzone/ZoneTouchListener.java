/*
 * Calls the base touch handler first and then fires state-machine actions: downId on touch down
 * and upId on touch up, each skipped when it is -4.
 */
package com.ixtenix.engine.touchzone;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.statemachine.StateMachine;

final class ZoneTouchListener extends TintTouchListener {

	private TouchZoneController owner;
	private int downId;
	private int upId;
	private int cancelId;

	ZoneTouchListener(TouchZoneController touchzonecontroller, int downId,
			int upId, int cancelId) {
		owner = touchzonecontroller;
		this.downId = downId;
		this.upId = upId;
		this.cancelId = -4;
	}

	@Override
	public final void onTouchDown(View view, MotionEvent event) {
		super.onTouchDown(view, event);
		if (downId != -4)
			owner.engine.fireAction(downId);
	}

	@Override
	public final void onTouchUp(View view, MotionEvent event) {
		super.onTouchUp(view, event);
		if (upId != -4)
			owner.engine.fireAction(upId);
	}

	@Override
	public final void onTouchCancel(View view, MotionEvent event) {
		super.onTouchCancel(view, event);
		// cancelId is always -4 here, so a cancel calls StateMachine.init() when a down action was
		// configured and does nothing otherwise.
		if (cancelId == -4) {
			if (downId != -4)
				StateMachine.init();
		} else {
			owner.engine.fireAction(cancelId);
		}
	}
}
