/*
 * Share target that hands the video to another app: onFinished reports start, then scans the video
 * file so that a media URI exists to attach to the send intent.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import com.ixtenix.talkingfriends.feedback.Feedback;

public final class MediaScanTarget extends BaseSendTarget {
	
	@Override
	public final void onFinished(Feedback<Void> callback) {
		super.onFinished(callback);
		callback.onStart();
		
		// scan video file
		new MediaScanClient(this, getActivity(), getVideoFile(), callback).connect();
		
	}
	
}
