/*
 * Writes the closing frames of a recording into a VideoRecorder, starting just after the frame in
 * lastBlockFrame that VoiceInputListener stores. For each end animation frame it fills one
 * timeline slot with the start still frame. It also fills a layer list of that end frame, its
 * add-on frames and a logo frame, and attaches the end sound to the first of these frames. Ten
 * copies of the last end frame follow. Then currentFrame is set to the final slot and the sink
 * gets enqueueEnd.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.animation.Frame;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.audio.WavSoundSample;
import com.ixtenix.talkingfriends.playback.EnginePlayerBase;
import com.ixtenix.talkingfriends.playback.SimplePlayerBase;
import com.ixtenix.talkingfriends.playback.SimplePlayerWrapper;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the closing part of a recorded timeline.
 */
public final class FrameBuilder {

    private final SimplePlayerBase startAnimation;
    private final EnginePlayerBase endAnimation;
    private final SimplePlayerWrapper logoAnimation;
    private final String endSuffix;

    public FrameBuilder(Background background, CharacterInfo config) {
        startAnimation = new Start480Animation(background, config);
        endAnimation = new EndAnimation(config);
        logoAnimation = new LogoAnimation();
        endSuffix = config.getId() + "_end";
    }

    /**
     * The base slot of every closing frame is the file of frame 0 of the start animation.
     */
    private FrameData createFrame() {
        return new FrameData(startAnimation.getFrame(0).filename);
    }

    /**
     * Sized exactly for the end frame and its add-ons; the ArrayList grows when fillTimeline
     * appends a logo layer.
     */
    private ArrayList<FrameData> createFrames(int frameIndex) {
        List<FrameData> frameDatas = endAnimation.getAddOnFrames(frameIndex);
        ArrayList<FrameData> list = new ArrayList<FrameData>(frameDatas.size() + 1);
        list.add(new FrameData(endAnimation.getFrame(frameIndex).filename));
        list.addAll(frameDatas);
        return list;
    }

    /**
     * Appends the end animation with the logo and the end sound to the timeline,
     * then repeats its last frame.
     */
    public final void fillTimeline(VideoRecorder timeline) {
        final int approvalFrames = endAnimation.getFrames().size();
        final List<Frame> logo = logoAnimation.getFrames();
        WavSoundSample approvalSound = new WavSoundSample(endSuffix);

        // The loop increments before writing, so with lastBlockFrame 120 end frame 0 lands at 121.
        int frame = timeline.lastBlockFrame;

        // The end sound is attached to the first frame only
        Frame logoFrame = null;
        // When the logo has fewer frames than the end animation, logoFrame keeps the last logo
        // frame assigned for the remaining end frames.
        for (int index = 0; index < approvalFrames; ++index) {
            if (logo != null && index < logo.size()) {
                logoFrame = logo.get(index);
            }

            ++frame;

            // approvalSound is nulled after the first pass, so only the first end frame can get
            // the sound; if that frame lies past frameTasks, the sound is dropped rather than
            // attached later.
            if (approvalSound != null) {
                if (frame < timeline.frameTasks.length) {
                    if (timeline.frameTasks[frame] == null) {
                        timeline.frameTasks[frame] = new ArrayList<>(1);
                    }
                    timeline.frameTasks[frame].add(approvalSound);
                }
                approvalSound = null;
            }

            timeline.frameSlots[frame] = createFrame();
            timeline.frameLists[frame] = createFrames(index);
            if (logoFrame != null) {
                timeline.frameLists[frame].add(new FrameData(logoFrame.filename));
            }

            timeline.frameSink.advanceTo(frame);
        }

        // Repeat the last frame ten more times
        for (int index = 0; index < 10 && approvalFrames > 0; ++index) {
            ++frame;
            timeline.frameSlots[frame] = createFrame();
            timeline.frameLists[frame] = createFrames(approvalFrames - 1);
            if (logoFrame != null) {
                timeline.frameLists[frame].add(new FrameData(logoFrame.filename));
            }

            timeline.frameSink.advanceTo(frame);
        }

        // With lastBlockFrame 120 and 30 end frames, the end frames fill 121 to 150, the hold
        // fills 151 to 160, and currentFrame becomes 160.
        timeline.currentFrame = frame;

        timeline.frameSink.enqueueEnd();
    }

}
