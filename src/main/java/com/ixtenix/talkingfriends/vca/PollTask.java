/*
 * One poll step for a VcaSaveStateHelper: runs sync and reports through the Feedback callback,
 * then schedules the owner's closeTask.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.feedback.Feedback;

final class PollTask implements Runnable {

	private VcaSaveStateHelper owner;
	private Feedback callback;

	PollTask(VcaSaveStateHelper owner, Feedback callback) {
		super();
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.onStart();

		try {
			if (owner.sync(false, SaveMode.ADJUSTED)) {
				callback.onResult(null);
			} else {
				callback.onFinish();
			}
		} catch (VcaException e) {
			callback.onError(e);
		}

		// Runs one minute later, after onResult, onFinish or onError; an exception other than
		// VcaException leaves run before this line.
		owner.handler.postDelayed(owner.closeTask, 60 * 1000);
	}

}
