package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.talkingfriends.playback.SimplePlayerWrapper;

/**
 * Logo animation.
 * 
 * One frame is added per end animation frame.
 */
final class LogoAnimation extends SimplePlayerWrapper {

    LogoAnimation() {
        // Its frames are taken one by one by FrameBuilder.
        scale = 480f;

        loadAnimation("logo");
        playAll();
    }

}
