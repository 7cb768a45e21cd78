/*
 * Still frame of the character whose image can be replaced by bitmap bytes passed to the
 * constructor. onStart loads the character resource, shows the frame at the background's sort
 * index and limits playback to frames 0 to 1.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.animation.ByteArrayFrameData;
import com.ixtenix.engine.animation.Frame;
import com.ixtenix.talkingfriends.playback.SimplePlayerBase;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * Still frame of the character, optionally showing bitmap data.
 */
public final class NetBitmapAnimation extends SimplePlayerBase {

    private final CharacterInfo config;
    private final byte[] bitmapData;
    private final Background character;

    public NetBitmapAnimation(CharacterInfo config, byte[] bitmapData, Background character) {
        this.config = config;
        this.bitmapData = bitmapData;
        this.character = character;
    }

    @Override
    public final void onStart() {
        super.onStart();

        loadAnimation(character.getResourceName());

        showFrame(character.getSortIndex(config.isHighBackground()));
        // With null bytes the loaded still stays as it is; otherwise frame 0 is marked loaded and
        // its data is swapped for the bytes under the name "netBitmap".
        if (bitmapData != null) {
            Frame frame = getFrame(0);
            frame.markLoaded();
            frame.frameData = new ByteArrayFrameData("netBitmap", bitmapData);
        }

        startFrame = 0;
        endFrame = 1;

    }

}
