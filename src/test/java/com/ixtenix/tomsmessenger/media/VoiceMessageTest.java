/*
 * Records a voice message through Main and checks what comes out of it. The first test walks the
 * written AVI file chunk by chunk, counting video frames and collecting the 16-bit samples. It
 * checks that the loudest whole blocks are pitched as the character's voice and that the
 * recorder's frame timeline puts the ending right after the voice. It then replays the file in
 * AnimationPlayer, using the Track shadow to count samples sent to the speaker. The second test
 * leaves the microphone silent and checks that recording stops at its time limit.
 */
package com.ixtenix.tomsmessenger.media;

import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.audio.WavSoundSample;
import com.ixtenix.engine.pitch.SoundTouchProcessorTest;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.activity.AnimationPlayer;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VoiceMessageTest.Track.class)
public class VoiceMessageTest {

    /** The speaker: takes a static clip's samples as the device's track does. */
    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        /**
         * Static, so every AudioTrack in the run adds to one count; the test zeroes it just before
         * the replay so only the player's samples are counted.
         */
        static int played;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Counts short samples, not bytes, and reports all of them as written so the caller
            // never waits or retries.
            played += size;
            return size;
        }
    }

    private ActivityController<Main> controller;

    @After
    public void tearDown() {
        // Null when recording threw before the assignment; pause, stop, destroy follows the
        // activity lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        // The audio record source is static, so without this the Voice would keep feeding later
        // tests' microphones.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingEndsWithVideoAndPosterInTheCharactersVoice() throws Exception {
        controller = MessageRecording.record(null);
        File video = TalkingFriendsApplication.getVideoFile(), poster = TalkingFriendsApplication.getThumbnailFile();
        assertTrue(poster.length() > 0);
        byte[] avi = Files.readAllBytes(video.toPath());
        ByteBuffer b = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN);
        short[] sound = new short[avi.length / 2];
        int n = 0, frames = 0;
        // The walk starts at 12 to skip the RIFF id, the file size and the form type.
        for (int p = 12; p + 8 <= avi.length; ) {
            String id = new String(avi, p, 4, "US-ASCII");
            int size = b.getInt(p + 4);
            if (id.equals("LIST")) {
                // A LIST header is stepped over by its 12 bytes (id, size, list type) so the loop
                // descends into its children instead of skipping them.
                p += 12;
                continue;
            }
            if (id.equals("00dc")) frames++;
            // In AVI, 00dc marks a stream-0 video frame and 01wb a stream-1 audio chunk; its bytes
            // are read as little-endian shorts, and the sound array, at half the file length,
            // always has room.
            if (id.equals("01wb")) for (int i = 0; i < size; i += 2) sound[n++] = b.getShort(p + 8 + i);
            // Chunk data is padded to an even length: a 5-byte chunk advances p by 8 + 5 + 1 = 14.
            p += 8 + size + (size & 1);
        }
        assertTrue(frames > 20);
        // The voice (1.5 s at 200 Hz) comes back as Tom's: 5 semitones up, 15 % faster.
        double sum = 0;
        int loud = 0;
        // Looks at 1600-sample blocks in order and stops after five loud ones.
        for (int p = 0; p + 1600 <= n && loud < 5; p += 1600) {
            double energy = 0;
            for (int i = p; i < p + 1600; i++) energy += sound[i] * (double) sound[i];
            // whole blocks of voice only (an 8000 sine has an rms of 5657)
            if (Math.sqrt(energy / 1600) > 5000) {
                // Only blocks above the rms threshold reach the frequency estimate, so blocks
                // straddling the voice's start or end do not drag the average.
                sum += SoundTouchProcessorTest.frequency(sound, p, p + 1600);
                loud++;
            }
        }
        assertEquals(5, loud);
        // Expected pitch: 200 × 1.15 × 2^(5/12) ≈ 200 × 1.15 × 1.3348 ≈ 307 Hz, allowed to be off
        // by 10 Hz.
        assertEquals(200 * 1.15 * Math.pow(2, 5 / 12.0), sum / loud, 10);
        VideoRecorder recorder = GameEngine.getInstance().getVideoRecorder();
        assertTrue(recorder.finished);

        // The ending follows the block that ended the voice: the end sound and the first end frame in the next slot,
        // then the end animation with the logo up to the last slot, where the replay ends.
        int lastVoice = -1, firstEnd = -1, endSound = -1;
        // Runs through currentFrame inclusive. Each slot is named by its first frame's file, or by
        // "" when the slot is null or empty.
        for (int i = 0; i <= recorder.currentFrame; i++) {
            String shown = recorder.frameLists[i] == null || recorder.frameLists[i].isEmpty() ? "" : recorder.frameLists[i].get(0).getFilename();
            // lastVoice keeps moving to the latest talk frame, while firstEnd and endSound are set
            // only once, at their first hit.
            if (shown.contains("tom_talk/")) lastVoice = i;
            if (firstEnd < 0 && shown.contains("tom_end/")) firstEnd = i;
            if (endSound < 0 && recorder.frameTasks[i] != null && recorder.frameTasks[i].stream().anyMatch(c -> c instanceof WavSoundSample)) endSound = i;
        }
        // lastVoice > 0 also rules out the -1 left when no talk frame was found.
        assertTrue(lastVoice > 0 && lastVoice < firstEnd);
        assertEquals(recorder.lastBlockFrame + 1, firstEnd);
        assertEquals(firstEnd, endSound);
        assertEquals("animations/tom_end/0.png", recorder.frameLists[firstEnd].get(0).getFilename());
        List<FrameData> last = recorder.frameLists[recorder.currentFrame];
        assertTrue(last.get(0).getFilename().contains("tom_end/"));
        assertTrue(last.stream().anyMatch(f -> f.getFilename().contains("logo/")));
        // The mouth frames stand in the order of their levels.
        List<String> mouth = GameEngine.getInstance().fileListCache.get("tom_talk");
        // Each file's name is its index padded to two digits: level 3 must be
        // "animations/tom_talk/03.png".
        for (int level = 0; level < mouth.size(); level++) {
            assertEquals(String.format("animations/tom_talk/%02d.png", level), mouth.get(level));
        }

        // The player replays the recording, voice and all, and closes with result 2.
        Track.played = 0;
        AnimationPlayer player = Robolectric.buildActivity(AnimationPlayer.class).setup().get();
        // Polls for up to about 10 seconds (100 rounds of 100 ms) for the player to finish on its
        // own.
        for (int i = 0; i < 100 && !player.isFinishing(); i++) MessageRecording.idle(100);
        assertTrue(player.isFinishing());
        assertEquals(2, shadowOf(player).getResultCode());
        // More than 16000 samples shows the replay sent the recorded sound to the speaker, not
        // just the pictures.
        assertTrue(Track.played > 16000);
        // Its stop button ends a replay at once.
        player = Robolectric.buildActivity(AnimationPlayer.class).setup().get();
        View stop = player.findViewById(R.id.stopbtn);
        long t = SystemClock.uptimeMillis();
        stop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A down and an up 50 ms apart at the same point make one tap on the stop button.
        stop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        MessageRecording.idle(300);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aSilentRecordingStopsAtItsTimeLimit() throws Exception {
        // the microphone is never spoken to
        controller = MessageRecording.start(new MessageRecording.Voice());
        MessageRecording.press(controller.get(), R.id.recorderButton);
        VideoRecorder recorder = GameEngine.getInstance().getVideoRecorder();
        // Polls for up to about 40 seconds of wall time, which leaves room past the 30-second
        // limit.
        for (int i = 0; i < 400 && !recorder.finished; i++) MessageRecording.idle(100);
        assertTrue(recorder.finished);
        // The recorded span must be 30 s, within 200 ms either way.
        assertEquals(30000, recorder.endTime - recorder.startTime, 200);
    }
}
