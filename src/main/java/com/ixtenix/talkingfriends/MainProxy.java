package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.ixtenix.talkingfriends.events.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the app's main activity: layout scale, soft pause while overlay screens are open, the
 * stack of open screens, the event bus and the reward bubbles.
 */
public abstract class MainProxy extends Activity {

	/** Design size of the screen that layout coordinates are given in. */
	static final float DESIGN_WIDTH = 320f, DESIGN_HEIGHT = 480f;

	public final List<Runnable> startTasks = new ArrayList<Runnable>();
	public final List<Runnable> stopTasks = new ArrayList<Runnable>();
	public int startedCount;
	public boolean paused;

	public DisplayMetrics displayMetrics;
	public float density;
	public float designRatioY;
	public float fitScale;
	public float offsetX;
	public float offsetY;
	/** UI scale factor. */
	public float suffix;

	private final LinkedList<LifecycleBase> handlers = new LinkedList<LifecycleBase>();
	private EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TalkingFriendsApplication.setActivity(this);
		displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;
		suffix = density;
		designRatioY = displayMetrics.heightPixels / DESIGN_HEIGHT;
		fitScale = Math.min(1f, displayMetrics.widthPixels / (DESIGN_WIDTH * designRatioY));
		offsetX = (displayMetrics.widthPixels - DESIGN_WIDTH * designRatioY * fitScale) / 2;
		offsetY = (displayMetrics.heightPixels - DESIGN_HEIGHT * designRatioY * fitScale) / 2;
		eventBus = EventBus.getInstance();
	}

	@Override
	protected void onDestroy() {
		if (TalkingFriendsApplication.getActivity() == this) {
			TalkingFriendsApplication.setActivity(null);
		}
		super.onDestroy();
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	/** Name of the default preferences file, which the settings screen writes. */
	public String getPreferencesName() {
		return getPackageName() + "_preferences";
	}

	public void addStartCallback(Runnable task) {
		runOnUiThread(new AddResumeTask(this, task));
	}

	public void addEndCallback(Runnable task) {
		runOnUiThread(new AddIdleTask(this, task));
	}

	public void removeStartCallback(Runnable task) {
		runOnUiThread(new RemoveResumeTask(this, task));
	}

	public void removeEndCallback(Runnable task) {
		runOnUiThread(new RemoveIdleTask(this, task));
	}

	/** An overlay screen opened: the first one pauses the main screen and runs the start tasks. */
	public void softPause2() {
		if (startedCount++ == 0) {
			paused = true;
			for (Runnable task : new ArrayList<Runnable>(startTasks)) {
				task.run();
			}
		}
	}

	/** An overlay screen closed: the last one resumes the main screen and runs the stop tasks. */
	public void softResume2() {
		if (startedCount > 0 && --startedCount == 0) {
			paused = false;
			for (Runnable task : new ArrayList<Runnable>(stopTasks)) {
				task.run();
			}
		}
	}

	public void addHandler(LifecycleBase handler) {
		handlers.remove(handler);
		handlers.addFirst(handler);
	}

	public void removeHandler(LifecycleBase handler) {
		handlers.remove(handler);
	}

	@Override
	public void onBackPressed() {
		LifecycleBase top = handlers.peekFirst();
		if (top == null || top.handleBack()) {
			super.onBackPressed();
		}
	}

	public String getAppTitle() {
		return TalkingFriendsApplication.getAppTitle();
	}
}
