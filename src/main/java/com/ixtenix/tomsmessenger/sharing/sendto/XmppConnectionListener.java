/*
 * Receives the outcome of the XmppSession authorization started by
 * FacebookChatManager.connectAndRun. On success it queues the waiting task on the manager's
 * executor. On cancel the raw callback gets onFinish, and both kinds of error are wrapped in a
 * plain Exception and passed to onError.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import android.os.Bundle;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.social.auth.Controller;
import com.social.auth.XmppConnectionException;
import com.social.auth.XmppLoginException;

import java.util.concurrent.FutureTask;

final class XmppConnectionListener implements Controller {

	private FacebookChatManager chatManager;
	private FutureTask task;
	private Feedback callback;

	XmppConnectionListener(FacebookChatManager chatManager,
			FutureTask task, Feedback callback) {
		this.chatManager = chatManager;
		this.task = task;
		this.callback = callback;
	}

	@Override
	public final void onComplete(Bundle bundle) {
		// The pool is fetched only now, so one shut down by destroy in the meantime is replaced.
		chatManager.getExecutor().execute(task);
	}

	@Override
	public final void onCancel() {
		callback.onFinish();
	}

	@Override
	public final void onError(XmppConnectionException e) {
		callback.onError(new Exception(e));
	}

	@Override
	public final void onError(XmppLoginException e) {
		callback.onError(new Exception(e));
	}
	
}
