/*
 * Plays a block of 16-bit mono samples, either through a static-mode AudioTrack created per play
 * or by handing out 100 ms buffers from nextBuffer with loop wrap-around and a per-buffer fade.
 * playCount counts plays not yet released, and each play pairs with a scheduleRelease. That call
 * comes from the track's end marker or from a failed write, and starts a ClipReleaseThread that
 * stops the track and resumes engine input. Volume, fade and stop changes are reported to the game
 * engine's video recorder.
 */
package com.ixtenix.engine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AudioClip implements Cloneable {

    public boolean enabled = true;

    private long delayMs = 0;

    private final static String TAG = AudioClip.class.getName();

    public short[] samples;
    /**
     * Counts are in samples: length is how many are valid and the loop points bound the repeated
     * range. A loopEnd of 0 means no loop, and Integer.MAX_VALUE is replaced by the written count
     * on the next play.
     */
    public int length, loopStart, loopEnd;
    private boolean looping;
    public boolean registered;
    private int startOffset;

    private float fadeBase, fadeStep, currentVolume = 1, baseVolume = 1;
    
    private int playCount;

    public void onStart() {}
    public void onStop() {}

    private Lock lock = new ReentrantLock();
    
    AudioEngine engine;
    public AudioClip() {
        super();
    }
    
    public AudioTrack track = null;    
    
    public final AudioClip applyStartOffset() {
        return skipSamples(startOffset);
    }
    
    /**
     * The offset is in tenths of a second, so at 44100 Hz an offset of 3 drops 13230 samples. A
     * skip that reaches length returns null; otherwise samples becomes a new, shorter array, so
     * equals no longer matches clips that share the old one.
     */
    public AudioClip skipSamples(final int offset) {
        AudioClip clip = this;
        final int newOffset = (TalkingFriendsApplication.sampleRate * offset) / 10;
        if (newOffset >= length) {
            clip = null;
        } else {
            length -= newOffset;
            short[] tmp = new short[length];
            System.arraycopy(samples, newOffset, tmp, 0, length);
            samples = tmp;
        }
        return clip;
    }

    /**
     * Starts playing the clip by creating a new {@link AudioTrack}, writing the audio buffer to it and setting its
     * position listener.
     */
    public void play() {
        if (samples == null || length <= 0) {
            return;
        }
        
        synchronized (this) {
            playCount++;
            if (playCount == 0)
                return;
        }
        
        // Input stays suspended while the clip plays; the failed-write exits below resume it
        // directly, and a normal end resumes it from ClipReleaseThread.
        engine = GameEngine.getInstance().audioEngine;
        if (engine != null)
            engine.suspendInput();

        if (length > samples.length) {
            length = samples.length;
        }

        // The byte size works out to length * 4: the encoding test is always true (factor 2), and
        // mono never equals stereo (factor 1).
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, TalkingFriendsApplication.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, length * 2
            * (AudioFormat.ENCODING_PCM_16BIT == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1) * (AudioFormat.CHANNEL_CONFIGURATION_MONO == AudioFormat.CHANNEL_CONFIGURATION_STEREO ? 2 : 1), AudioTrack.MODE_STATIC);
        int res = track.write(samples, 0, length);
        if (res == AudioTrack.ERROR_BAD_VALUE) {
            Log.e(TAG, "AudioTrack parameters don't resolve to valid data and indexes. Skipping play");
            track.release();
            if (engine != null)
                engine.resumeInput();
            // Still called so the playCount increment above is undone.
            scheduleRelease();
            return;
        }
        if (res == AudioTrack.ERROR_INVALID_OPERATION) {
            Log.e(TAG, "AudioTrack wasn't properly initialized. Skipping play");
            track.release();
            if (engine != null)
                engine.resumeInput();
            scheduleRelease();
            return;
        }
        // The sentinel becomes a loop over the whole written range.
        if (loopEnd == Integer.MAX_VALUE) {
            loopEnd = res;
        }
        if (loopEnd > 0) {
            track.setLoopPoints(loopStart, loopEnd, -1);
        }
        track.setNotificationMarkerPosition(res - 1);
        track.setPlaybackPositionUpdateListener(new ClipPlaybackListener(this));
        try {
            track.play();
        } catch (IllegalStateException e) {
            track.release();
            throw new IllegalStateException("Uninitialised AudioTrack, TalkingFriendsApplication.sRate = " + TalkingFriendsApplication.sampleRate + ", atBufferSize = " + length * 2, e);
        }
    
        if (!registered)
            GameEngine.getInstance().videoRecorder.markActive(this);
        this.track = track;
    }

    /**
     * Returns sampleRate / 10 samples (4410 at 44100 Hz) starting at readPos, or null once readPos
     * passes length on a clip that is not looping. Wrapping happens only while no fade is set, so
     * a fading clip runs on to its end.
     */
    public short[] nextBuffer() {
        short[] buff = null;
        
        if (readPos < length || (loopEnd > 0 && looping)) {
            buff = new short[TalkingFriendsApplication.sampleRate / 10];
            
            // looping clip: wrap around the loop points
            if ((loopEnd > 0) && (readPos + buff.length > loopStart) && (fadeStep == 0) && looping) {
                if (readPos > loopEnd) {
                    readPos = loopStart;
                    if (readPos + buff.length > samples.length) {
                        System.arraycopy(samples, readPos, buff, 0, samples.length - readPos); // first part of buffer
                        Arrays.fill(buff, samples.length - readPos, buff.length, (short) 0);
                    } else {
                        System.arraycopy(samples, readPos, buff, 0, buff.length); // first part of buffer
                    }
                } else if (readPos + buff.length > loopEnd) {
                    // The read is split: the tail up to loopEnd, then the rest from loopStart.
                    // With loopStart 1000, loopEnd 10000, readPos 8000 and 4410 samples, 2000 come
                    // from the tail and 2410 from loopStart. readPos is then -1000, and 3410 after
                    // the increment below.
                    System.arraycopy(samples, readPos, buff, 0, loopEnd - readPos); // first part of buffer
                    System.arraycopy(samples, loopStart, buff, loopEnd - readPos, buff.length - (loopEnd - readPos)); // second part of buffer                
                    readPos = loopStart - (loopEnd - readPos);
                } else {
                    System.arraycopy(samples, readPos, buff, 0, buff.length);
                }
            } else {         
                if (readPos + buff.length > samples.length) {
                    System.arraycopy(samples, readPos, buff, 0, samples.length - readPos); // first part of buffer
                    Arrays.fill(buff, samples.length - readPos, buff.length, (short) 0);
                } else {
                    System.arraycopy(samples, readPos, buff, 0, buff.length);
                }
            }
            
            if (fadeStep != 0) {
                currentVolume -= fadeStep;
            }
            // Volume is applied only below 1 and is clamped at 0, so a fade ends in silence.
            if (currentVolume < 1) {
                if (currentVolume < 0) {
                    currentVolume = 0;
                }
                for (int i = 0; i < buff.length; i++) {
                    buff[i] = (short) (buff[i] * currentVolume);
                }
            }
            
            readPos += buff.length;
        }
        return buff;
    }
    
    private int readPos;
    
    public final void resetReadPos() {
        readPos = 0;
    }
    
    public final void scheduleRelease() {
        synchronized (this) {
            if (playCount == 0)
                return;
            playCount--;
        }
        new ClipReleaseThread(this).start();
    }

    public final boolean equals(Object that) {
        if (that instanceof AudioClip) {
            return ((AudioClip) that).samples == samples;
        }
        return false;
    }
    
    public final void enableLoop() {
        if (loopEnd != 0) {
            looping = true;
        }
    }
    
    public final void clearFade() {
        fadeStep = 0;
    }
    
    public final void fadeIn() {
        // Sets a step that lowers volume from baseVolume: a fadeBase of 2 gives 0.05 per step,
        // reaching 0 after 20 steps (2 seconds of 100 ms buffers). stop ends looping so the fade
        // can run to the end.
        this.fadeStep = 1 / (fadeBase * 10);        
        currentVolume = baseVolume;

        stop();
        GameEngine.getInstance().videoRecorder.addHoldTask(this);
    }

    public final void fadeOutStep() {
        if (fadeStep != 0) {
            this.currentVolume -= fadeStep;
            if (currentVolume < 0) {
                currentVolume = 0.0F;
            }
            
            if (track != null) {
                track.setStereoVolume(currentVolume, currentVolume);
            }
        }        
    }
    
    /**
     * Values above 1 are capped before they are stored. Negative values are stored as given but
     * sent to the track as 0, and nextBuffer clamps currentVolume on its next call.
     */
    public final void setVolume(float volume) {
        if (volume > 1f) volume = 1f;
        baseVolume = volume;
        this.currentVolume = volume;

        if (volume < 0f) volume = 0f;                
        
        if (track != null) {
            track.setStereoVolume(volume, volume);
        }
        
        GameEngine.getInstance().videoRecorder.addVolumeChange(this);
    }
    
    public final float getVolume() {
        return currentVolume;
    }

    public final void stop() {
        looping = false;

        if (track != null) {
            // A loop count of 0 ends the track's looping, so it plays on to its last frame and
            // reaches the end marker.
            track.setLoopPoints(0, 1, 0);
        }

        GameEngine.getInstance().videoRecorder.addReleaseTask(this);
    }

    public final void incrementStartOffset() {
        startOffset++;
    }
}
