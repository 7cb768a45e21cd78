/*
 * Passes a send result on to the wrapped callback, then shows a long toast with the fb_send_toast
 * string on the target's activity. Other events are left to DelegatingFeedback.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import android.widget.Toast;

import com.ixtenix.talkingfriends.feedback.DelegatingFeedback;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessengerfree.R;

final class FacebookSendCallback extends DelegatingFeedback {

	private FacebookShareTarget target;

	FacebookSendCallback(FacebookShareTarget target, Feedback callback) {
		super(callback);
		this.target = target;
	}
	
	@Override
	public final void onResult(Object result) {
		// The wrapped callback hears the result before the toast is shown.
		super.onResult((Void) result);
		String message = target.getActivity().getString(R.string.fb_send_toast);
		Toast.makeText(target.getActivity(), message, Toast.LENGTH_LONG).show();
	}

}
