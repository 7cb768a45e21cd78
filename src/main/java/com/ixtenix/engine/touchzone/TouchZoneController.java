/*
 * Sets up touch handling for a container. The constructor installs a dispatcher over the
 * controller's zone list, addZone adds and places zones, and attachGesture and attachSwipe chain
 * long-press and swipe gestures onto a zone. Gestures and button listeners report back through the
 * engine field by firing state-machine actions by id, with -4 meaning no action. Buttons found by
 * view id get a touch listener and, like zones, can be tinted when sharing is enabled. fetchUrl is
 * a standalone blocking HTTP helper.
 */
package com.ixtenix.engine.touchzone;

import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.ui.Rect2;
import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import org.springframework.util.Assert;

public class TouchZoneController {

	private ViewGroup container;
	StateMachine engine;
	private LinkedList<TouchZone> zones;
	private LinkedList<View> views;
	private int backgroundColor;

	public TouchZoneController(StateMachine statemachine, ViewGroup viewgroup) {
		zones = new LinkedList<TouchZone>();
		views = new LinkedList<View>();
		// 0x80ffffff is white in ARGB at half alpha.
		backgroundColor = 0x80ffffff;

		Assert.notNull(statemachine);
		Assert.notNull(viewgroup);
		engine = statemachine;
		container = viewgroup;
		// The dispatcher gets this same list, not a copy, so zones added later by addZone are
		// seen.
		viewgroup.setOnTouchListener(new TouchDispatcher(zones));
	}

	public final void addZone(TouchZone touchzone, Rect2 rect2) {
		// Adding before setGeom matters, because setGeom edits the layout params that addView
		// supplies.
		container.addView(touchzone);
		zones.add(touchzone);
		touchzone.setGeom(rect2);
	}

	public TouchZoneController() {
	}

	public final void attachGesture(TouchZone touchzone) {
		LongPressGesture longpressgesture = new LongPressGesture(touchzone);
		// A pending id of -4 makes fire() do nothing, so only the direct firing of id 1 on a quick
		// tap or a hold has an effect.
		longpressgesture.setAction(new GestureAction(this, 1, -4));
		touchzone.addGesture(longpressgesture);
	}

	/**
	 * Appends s to the base URL, encodes only spaces as %20, and reads the body line by line,
	 * ending each line with a newline. Any exception is swallowed, and the result is then null, or
	 * the response message if the failure came after that message was read.
	 */
	public static String fetchUrl(String sUrl, String s) {
		String result = null;
		try {
			String strURL = sUrl + s;
			strURL = strURL.replaceAll(" ", "%20");

			URL url = new URL(strURL);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setConnectTimeout(15000);
			urlc.setReadTimeout(30000);
			result = urlc.getResponseMessage();
			urlc.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					urlc.getInputStream()));
			StringBuilder sb = new StringBuilder("");
			String s4;
			while ((s4 = reader.readLine()) != null) {
				sb.append(s4 + "\n");
			}
			result = sb.toString();
		} catch (Exception exception) {
		}
		return result;
	}

	/**
	 * Each axis gets a listener only when its array has at least two ids. Horizontal ids keep
	 * their order and vertical ids are swapped: with ids {a, b}, a right swipe fires b, a left
	 * swipe a, a downward swipe a and an upward swipe b, and a third id fires on the zero step
	 * sent at release or leave.
	 */
	public final void attachSwipe(TouchZone touchzone, int ai[], int ai1[]) {
		SwipeGesture swipegesture = new SwipeGesture(touchzone, true);
		if (ai != null && ai.length >= 2)
			swipegesture.setHorizontal(new ForwardListener(this, ai));
		if (ai1 != null && ai1.length >= 2)
			swipegesture.setVertical(new ReverseListener(this, ai1));
		touchzone.addGesture(swipegesture);
	}

	/**
	 * The loop's update clause runs after next() has assigned the zone, so each zone is coloured,
	 * and 0 is fully transparent.
	 */
	public final void applyZoneBackgrounds() {
		TouchZone touchzone;
		for (Iterator iterator = zones.iterator(); iterator.hasNext(); touchzone
				.setBackgroundColor(TalkingFriendsApplication
						.isSharingEnabled() ? backgroundColor : 0))
			touchzone = (TouchZone) iterator.next();

	}

	public final void bindButton(int i) {
		// Fires action 5 on touch down and nothing on up; i is the view id.
		bindButtonInternal(i, 5, -4);
	}

	/**
	 * Fires secondaryId on touch up and nothing on touch down, and primaryId is the view id.
	 */
	public final void bindButtonSecondary(int primaryId, int secondaryId) {
		bindButtonInternal(primaryId, -4, secondaryId);
	}

	private void bindButtonInternal(int id, int downId, int upId) {
		ZoneTouchListener zonetouchlistener = new ZoneTouchListener(this, downId,
				upId, -4);
		bindViewListener(id, zonetouchlistener);
	}

	/**
	 * Looks the view up in the current activity, so the id must be in its layout; the view is kept
	 * for applyViewBackgrounds.
	 */
	public final void bindViewListener(int id, TintTouchListener tintTouchListener) {
		View view = TalkingFriendsApplication.getActivity().findViewById(id);
		view.setOnTouchListener(tintTouchListener);
		views.add(view);
	}

	/**
	 * Runs the same loop as applyZoneBackgrounds, over the bound button views.
	 */
	public final void applyViewBackgrounds() {
		View view;
		for (Iterator iterator = views.iterator(); iterator.hasNext(); view
				.setBackgroundColor(TalkingFriendsApplication
						.isSharingEnabled() ? backgroundColor : 0))
			view = (View) iterator.next();

	}
}
