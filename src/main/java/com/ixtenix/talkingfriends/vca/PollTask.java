package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.task.TaskFeedback;

/**
 * One sync poll that reports progress to the feedback and then schedules the close task.
 */
final class PollTask implements Runnable {

	private VcaSaveStateHelper owner;
	private TaskFeedback callback;

	PollTask(VcaSaveStateHelper owner, TaskFeedback callback) {
		super();
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.onStart2();

		try {
			// A true result reports a null result; false means nothing changed and only finishes.
			if (owner.sync(false, SaveMode.ADJUSTED)) {
				callback.onResult(null);
			} else {
				callback.onFinish2();
			}
		} catch (VcaException e) {
			callback.onError2(e);
		}

		// Always runs after the attempt, even after an error, and fires 60 seconds later.
		owner.handler.postDelayed(owner.closeTask, 60 * 1000);
	}

}
