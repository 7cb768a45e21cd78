/*
 * A countdown that mirrors its progress on the main view's play button. Each setCount or countDown
 * recomputes a percentage and posts it to the UI thread. When the count is zero or below, it also
 * posts the completion runnable.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import com.ixtenix.engine.audio.Countdown;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

/**
 * Countdown that shows its progress on the main view's play button. The starting count is stored
 * in progressStartCount and used as the 100% reference.
 */
final class ProgressUpdateListener extends Countdown {
    final SharingMainView mainView;

    ProgressUpdateListener(SharingMainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public final synchronized void setCount(int i) {
        super.setCount(i);
        // The starting count is kept on the main view as the 100 percent reference that
        // updateProgress reads.
        mainView.progressStartCount = i;

        updateProgress();
    }

    @Override
    public final synchronized void countDown() {
        super.countDown();

        updateProgress();
    }
    
    private synchronized void updateProgress() {
        float perc = 0.0f;

        if (mainView.progressStartCount != 0) {
            // Share already counted down; for example, a start of 10 and a count of 4 gives (1 -
            // 0.4) * 100 = 60. A start of 0 leaves perc at 0.
            perc = (1f - (float) count / mainView.progressStartCount) * 100;
        }

        TalkingFriendsApplication.getActivity().runOnUiThread(
                new ProgressPercentageRunnable(this, perc));
        // Posted after the percentage runnable, so the play label is restored after the last
        // percentage is applied.
        if (count <= 0) {
            TalkingFriendsApplication.getActivity().runOnUiThread(
                    new ProgressCompleteRunnable(this));
        }
    }
}
