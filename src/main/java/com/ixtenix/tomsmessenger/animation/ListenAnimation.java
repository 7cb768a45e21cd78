/*
 * Still frame of the character that hosts a ListenAnimationTask child holding the listen pose. The
 * constructor sets the largest int priority and makes it non-interactive and non-looping. onStart
 * loads the still at the background's sort index, marks frame 0 loaded, limits the range to frames
 * 0 to 1 and adds the child. On detach it recycles the still bitmap and resumes the engine's video
 * recorder.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.talkingfriends.playback.SimplePlayerBase;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * Animation of the character listening.
 */
public final class ListenAnimation extends SimplePlayerBase {

    private final Background character;
    private Animation2 animation;
    final CharacterInfo config;

    public ListenAnimation(Background character, CharacterInfo config) {
        this.character = character;
        this.config = config;

        priority = Integer.MAX_VALUE;
        interactive = false;
        looping = false;
    }

    @Override
    public final void onStart() {
        loadAnimation(character.getResourceName());
        showFrame(character.getSortIndex(config.isHighBackground()));

        frames.get(0).markLoaded();
        startFrame = 0;
        endFrame = 1;

        animation = new ListenAnimationTask(this);
        addChild(animation);
    }

    @Override
    public final void detach() {
        super.detach();

        // Release the bitmap of the still frame
        frames.get(0).recycleBitmap();

        // The recorder resumes only after the listening player is detached.
        GameEngine.getInstance().videoRecorder.resume();
    }

}
