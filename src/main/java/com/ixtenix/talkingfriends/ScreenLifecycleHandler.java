/*
 * Ties a ToggleView's activation to the activity. onStart soft-pauses the activity and registers
 * this handler with it. onStop soft-resumes it, clears active and unregisters. A back press
 * deactivates the view instead of stopping directly, and isRunning mirrors the view's isActive.
 */
package com.ixtenix.talkingfriends;

import com.ixtenix.funnetworks.ui.ToggleView;

public class ScreenLifecycleHandler extends LifecycleBase {

	private ToggleView helper;

	public ScreenLifecycleHandler(ToggleView helper) {
		this.helper = helper;
	}

	@Override
	public final boolean isRunning() {
		return helper.isActive();
	}

	@Override
	public boolean handleBack() {
		super.handleBack();
		// Finishing with deactivate set hides the view, whose own stop then resumes the activity.
		finishSession(true);
		return false;
	}

	@Override
	public final void onStart() {
		super.onStart();
		TalkingFriendsApplication.getActivity().softPause();
		TalkingFriendsApplication.getActivity().addHandler(this);
	}

	@Override
	public final void onStop() {
		finishSession(false);
	}

	/**
	 * With deactivate true it only deactivates a still-active view and returns, leaving the
	 * activity untouched. Base onStop runs in both cases.
	 */
	private void finishSession(boolean deactivate) {
		super.onStop();
		if (deactivate) {
			if (helper.isActive())
				helper.deactivate();
			return;
		}
		TalkingFriendsApplication.getActivity().softResume();
		active = false;
		TalkingFriendsApplication.getActivity().removeHandler(this);
	}

}
