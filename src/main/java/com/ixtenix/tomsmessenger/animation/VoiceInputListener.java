/*
 * Turns incoming voice blocks into the talking part of a recording. Each accepted block appends
 * its samples to one clip attached to the first timeline frame. It fills the block's slot with the
 * still frame plus a talk frame chosen by the channel's audio level. Once the scaled frame index
 * passes the recorded length, it marks itself finished, stops the recorder and flushes the audio
 * queue. From then on it ignores every later block.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.pitch.SegmentListener;
import com.ixtenix.engine.audio.SilentClip;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.playback.EnginePlayerBase;
import com.ixtenix.talkingfriends.playback.SimplePlayerBase;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives sound blocks and fills the timeline with talking frames and the sound.
 */
public final class VoiceInputListener implements SegmentListener {

    private final VideoRecorder timeline;
    private final SimplePlayerBase startAnimation;
    private final EnginePlayerBase talkAnimation;
    private SilentClip chunk;
    private int startIndex;
    /**
     * Static, so the buffer is allocated on first use and shared by every listener created
     * afterwards. Its size is fixed by the recording length at that first allocation.
     */
    private static short[] sharedBuffer;
    private final float rateChange;
    /**
     * Set once the cut-off is reached; every later onBlockReady call then does nothing.
     */
    private boolean finished;

    public VoiceInputListener(VideoRecorder timeline, Background background, CharacterInfo info) {
        super();
        this.timeline = timeline;
        startAnimation = new Idle480Animation(background, info);
        talkAnimation = new TalkAnimation(info);
        rateChange = info.getSoundProcessingSettings().getRateChange();
    }

    @Override
    public final void onBlockReady(int startFrame, int channel, short[] samples) {
        if (!finished) {
            // The frame index is scaled by the rate change. For example, with a rate change of 20
            // frame 50 gives 60, which is compared to the recorded length in units of 100.
            final int finishedFrames = (int) (startFrame * ((100f + rateChange) / 100f));
            // The recorded length is the timeline's end minus start divided by 100, e.g. start 0
            // and end 6000 give 60, so frame 50 with rate change 20 (scaled to 60) does not yet
            // finish.
            final int recordedFrames =
                    (int) ((timeline.endTime - timeline.startTime) / 100L);
            // Finish once the scaled frame index exceeds the recorded length
            if (recordedFrames < finishedFrames) {
                // lastBlockFrame records this block's frame; FrameBuilder appends the end after it.
                timeline.lastBlockFrame = startFrame;
                finished = true;
                timeline.currentFrame = startFrame;
                timeline.stopRecording(true);

                GameEngine.getInstance().audioEngine.startPlayback();
                GameEngine.getInstance().audioEngine.flushQueue();
                GameEngine.getInstance().audioEngine.stopPlayback();
            } else {
                timeline.lastBlockFrame = startFrame;

                final int frameIndex;
                // chunk is null only until a block reaches this branch. A positive first frame
                // becomes startIndex, so it maps to timeline index 0: startFrame 42 gives
                // frameIndex 0, and a later 45 gives 3.
                if (chunk == null) {
                    if (startFrame > 0) {
                        startIndex = startFrame;
                    }
                    frameIndex = startFrame - startIndex;

                    if (sharedBuffer == null) {
                        // Shared buffer sized for 1.5 times the recording length
                        int seconds =
                                (int) (TalkingFriendsApplication.getActivity().getRecordingLength() * 1.5f / 1000f);
                        sharedBuffer = new short[seconds * TalkingFriendsApplication.sampleRate];
                    }

                    // The clip writes into the shared buffer and is attached only to the first
                    // block's frame, so all later samples land in this one task.
                    chunk = new SilentClip(sharedBuffer, 0);
                    timeline.frameTasks[frameIndex] = new ArrayList<>(1);
                    timeline.frameTasks[frameIndex].add(chunk);

                } else {
                    frameIndex = startFrame - startIndex;
                }
                // Indices before the start or past the slot array return without storing samples
                // or frames.
                if (frameIndex < 0 || frameIndex >= timeline.frameSlots.length) {
                    return;
                }

                // accumulate sound in buffer
                if (chunk.writePos + samples.length <= chunk.samples.length) {
                    System.arraycopy(samples, 0, chunk.samples, chunk.writePos, samples.length);
                    chunk.writePos += samples.length;
                    // length follows writePos, so the clip covers exactly the samples written so
                    // far.
                    chunk.length = chunk.writePos;
                }

                // The level computed for this channel is used directly as the talk frame index.
                int mappedFrame = GameEngine.getInstance().audioEngine.computeLevel(channel);

                timeline.frameSlots[frameIndex] = new FrameData(startAnimation.getFrame(0).filename);
                timeline.frameLists[frameIndex] = createFrames(mappedFrame);

                timeline.frameSink.advanceTo(frameIndex);
            }
        }
    }

    /**
     * The talk frame comes first, then its add-on frames, the same order as FrameBuilder's closing
     * frames.
     */
    private ArrayList<FrameData> createFrames(int frameIndex) {
        List<FrameData> frameDatas = talkAnimation.getAddOnFrames(frameIndex);
        ArrayList<FrameData> list = new ArrayList<FrameData>(frameDatas.size() + 1);
        list.add(new FrameData(talkAnimation.getFrame(frameIndex).filename));
        list.addAll(frameDatas);
        return list;
    }

}
