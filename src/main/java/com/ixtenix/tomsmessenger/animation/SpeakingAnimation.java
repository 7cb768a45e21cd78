/*
 * Speaking session for the character, built on a PlaybackSession. The session is given the state
 * machine, the message-handling state, the character resource name and the background sort index.
 * A frame priority of 50 is set only when the character spoke last, and onAfterRun lowers it to 10
 * after each run. onStart marks the still frame loaded and adds a SpeakingAnimationTask child;
 * detach recycles that still bitmap.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.statemachine.State;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.playback.PlaybackSession;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * Animation of the character speaking.
 */
public final class SpeakingAnimation extends PlaybackSession {

    private Animation2 animation;
    final CharacterInfo config;

    public SpeakingAnimation(StateMachine machine, com.ixtenix.statemachine.State hadleMsgState, Background character, CharacterInfo config,
            boolean wasSpeakingLast) {
        super(machine, hadleMsgState, character.getResourceName(), character.getSortIndex(config.isHighBackground()));
        this.config = config;

        if (wasSpeakingLast) {
            // Without a recent speech the priority from the superclass stays; onAfterRun sets it to
            // 10 either way.
            setFramePriority(50);
        }
    }

    @Override
    public final void onAfterRun() {
        super.onAfterRun();

        setFramePriority(10);
    }

    @Override
    public final void onStart() {
        super.onStart();

        frames.get(0).markLoaded();

        animation = new SpeakingAnimationTask(this);
        addChild(animation);
    }

    @Override
    public final void detach() {
        super.detach();

        // Release the bitmap of the still frame
        frames.get(0).recycleBitmap();
    }

}
