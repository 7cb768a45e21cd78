package com.ixtenix.talkingfriends.playback;

import com.ixtenix.engine.animation.PlainAnimation;
import com.ixtenix.statemachine.State;
import com.ixtenix.statemachine.StateMachine;

/**
 * Animation that replays itself up to maxRepeats times, then on stop fires action -3 if the host
 * is still in the expected state.
 */
public class RepeatingPlayer extends PlainAnimation {

    private int maxRepeats = 15;
    private int repeatCount = 0;

    private final String resourceName;
    private final int level;

    final StateMachine host;
    final com.ixtenix.statemachine.State expectedState;

    public RepeatingPlayer(StateMachine host, com.ixtenix.statemachine.State expectedState, String resourceName, int level) {
        this.host = host;
        this.expectedState = expectedState;
        this.resourceName = resourceName;
        this.level = level;

        // Every instance starts without delay, at the engine's fixed speed of 10 frames a second.
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resource name and level are applied after super.setup(), so they override whatever the
        // base setup sets.
        loadAnimation(resourceName);
        showFrame(level);
    }

    // plays again until the repeat limit is reached
    @Override
    public final void onFrameChanged(int frameId) {
        super.onFrameChanged(frameId);

        // A play finishes on its last frame. Counts this finish first, so with maxRepeats 15 there
        // are 15 plays in all: the first plus 14 replays.
        if (frameId != frames.size() - 1) {
            return;
        }
        repeatCount++;
        if (repeatCount < maxRepeats) {
            restart();
        }
    }

    @Override
    public final void onEnd() {
        super.onEnd();
        // The state check is posted to run later rather than inline, so it sees the host state
        // after onStop returns.
        postOnUiThread(new StateCheckTask(this));
    }

}
