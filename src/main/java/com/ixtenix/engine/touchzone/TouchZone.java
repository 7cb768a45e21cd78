/*
 * Owns the head of a gesture chain and turns the dispatcher's pointer calls into calls on it, and
 * the head passes each call along through next links. triggerMillis is the long-press delay, fixed
 * at 100 ms here. setGeom sizes and places the view from design coordinates and must run after the
 * view is added to a RelativeLayout, because it casts the layout params the view already has.
 */
package com.ixtenix.engine.touchzone;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtenix.ui.Rect2;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import org.springframework.util.Assert;

public class TouchZone extends View {

	private Gesture g;
	protected int triggerMillis;

	public TouchZone(Context context, byte variant) {
		this(context);
	}

	private TouchZone(Context context) {
		super(context);
		Assert.state(true, "Trigger click millis must be >= 0");
		triggerMillis = 100;
		setHapticFeedbackEnabled(false);
	}

	/**
	 * Appends at the tail by walking the next links, so gestures handle events in the order they
	 * were added.
	 */
	public final void addGesture(Gesture gesture) {
		if (g == null) {
			g = gesture;
		} else {
			Gesture gesture1;
			for (gesture1 = g; gesture1.next != null; gesture1 = gesture1.next)
				;
			gesture1.next = gesture;
		}
	}

	/**
	 * Replaces the head and drops the previous chain, while gestures already linked after the
	 * given one stay attached.
	 */
	public void setGesture(Gesture g) {
		this.g = g;
	}

	public final void releasePointer(int pointerId) {
		if (g != null) {
			g.onRelease(pointerId);
		}
	}

	public final void movePointer(int pointerId, int phase, int x, int y) {
		if (g != null) {
			g.onMove(pointerId, phase, x, y);
		}
	}

	public final void cancelPointer(int pointerId) {
		if (g != null) {
			g.onCancel(pointerId);
		}
	}

	public final void leavePointer(int pointerId, int phase, int x, int y) {
		if (g != null) {
			g.onLeave(pointerId, phase, x, y);
		}
	}

	/**
	 * The rect's right and bottom fields are passed on as width and height.
	 */
	public void setGeom(Rect2 rect2) {
		setGeom(rect2.left, rect2.top, rect2.right, rect2.bottom);
	}

	/**
	 * Scales both axes by designRatioY times fitScale and shifts the margins by the activity's
	 * offsets. For example, with designRatioY 2 and fitScale 0.5, a width of 100 becomes 100
	 * pixels and an x of 40 becomes offsetX + 40.
	 */
	public void setGeom(int x, int y, int width, int height) {
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) getLayoutParams();
		MainProxy mainproxy = TalkingFriendsApplication.getActivity();
		layoutparams.width = (int) (mainproxy.designRatioY * (float) width * mainproxy.fitScale);
		layoutparams.height = (int) (mainproxy.designRatioY * (float) height * mainproxy.fitScale);
		layoutparams.leftMargin = (int) (mainproxy.offsetX + mainproxy.designRatioY * (float) x * mainproxy.fitScale);
		layoutparams.topMargin = (int) (mainproxy.offsetY + mainproxy.designRatioY * (float) y * mainproxy.fitScale);
	}
}
