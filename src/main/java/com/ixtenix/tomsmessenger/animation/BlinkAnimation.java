package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.talkingfriends.playback.SimplePlayerBase;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * Animation of the character blinking.
 */
public final class BlinkAnimation extends SimplePlayerBase {

    private final Background character;
    private Animation2 animation;
    final CharacterInfo config;

    /**
     * Priority is 50 when the character spoke last and 10 otherwise; onAfterRun lowers it to 10
     * again.
     */
    public BlinkAnimation(Background character, CharacterInfo config, boolean wasSpeakingLast) {
        this.character = character;
        this.config = config;
        final int priority;
        if (wasSpeakingLast) {
            priority = 50;
        } else {
            priority = 10;
        }
        setFramePriority(priority);
    }

    @Override
    public final void onAfterRun() {
        super.onAfterRun();

        // Whatever priority the constructor set only lasts until preparation; from here on it is
        // always 10.
        setFramePriority(10);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The still frame must be loaded and shown before the task is added, since the task plays
        // on top of it.
        loadAnimation(character.getResourceName());
        showFrame(character.getSortIndex(config.isHighBackground()));

        frames.get(0).markLoaded();
        // Only frame 0 plays, so the player holds the still frame while the child runs.
        startFrame = 0;
        endFrame = 1;

        // The task calls back requestStop on this owner when it is detached.
        animation = new BlinkAnimationTask(this);
        animation.setPriority(10);
        addChild(animation);
    }

    @Override
    public final void detach() {
        super.detach();

        // Release the bitmap of the still frame
        frames.get(0).recycleBitmap();
    }
}
