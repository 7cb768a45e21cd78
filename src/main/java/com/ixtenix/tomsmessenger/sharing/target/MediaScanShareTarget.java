package com.ixtenix.tomsmessenger.sharing.target;

import com.ixtenix.talkingfriends.feedback.Feedback;

/**
 * Target that media-scans the video before launching the share, so that the receiving app gets a
 * content Uri.
 */
public class MediaScanShareTarget extends VideoShareTarget {
    @Override
    public final void onFinished(final Feedback<Void> caller) {
        // Clears inProgress first; ShareLaunchTask cancels if the flag is still set.
        super.onFinished(caller);

        // Scan the video file, then launch the share intent
        caller.onStart();
        MediaScanClient client = new MediaScanClient(this, getActivity(), getVideoFile(), caller);
        client.connect();
    }
}
