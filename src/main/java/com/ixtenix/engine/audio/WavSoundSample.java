/*
 * Plays a sound either from a phrase array given up front or from a WAV asset decoded on demand
 * from "sounds/16000/<name>.wav". play and nextBuffer load the asset samples when needed. The
 * synchronized methods share a reference count, and the samples are dropped again whenever that
 * count is not above zero. Clips built from an array have no file name, so releaseIfUnused never
 * drops them.
 */
package com.ixtenix.engine.audio;

import android.util.Log;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.ui.SystemUtils;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.StreamUtils;

public final class WavSoundSample extends SilentClip {
    /**
     * Null for array-built samples; for asset samples it is both the load key and the sign that
     * the data may be released.
     */
    private String fileName;
    private int offset;
    private int refCount;

    public WavSoundSample(String sampleName) {
        this.fileName = sampleName;
    }

    public WavSoundSample(short[] phrase) {
        if (phrase != null) {
            this.samples = phrase;
            this.length = phrase.length;
        }
    }

    @Override
    public final void play() {
        loadSamples();
        super.play();
        // Asset samples survive play only while refCount is above zero; with no onStart call they
        // are freed right away.
        releaseIfUnused();
    }

    @Override
    public final AudioClip skipSamples(int bytes) {
        // Stores a sample count, not a byte count: sampleRate*bytes/10, e.g. 16000*3/10 = 4800,
        // and loadSamples skips twice that many bytes; it takes effect only on the next load, when
        // samples is null.
        this.offset = (TalkingFriendsApplication.sampleRate * bytes) / 10;
        return this;
    }

    @Override
    public final synchronized short[] nextBuffer() {
        short[] bufferChunk;
        loadSamples();
        if (this.samples == null) {
            // When loading failed, returns a tenth of a second of silence instead of null, e.g.
            // 1600 zero samples at 16000 Hz.
            bufferChunk = new short[(TalkingFriendsApplication.sampleRate / 10)];
        } else {
            try {
                bufferChunk = super.nextBuffer();
            } finally {
                releaseIfUnused();
            }
        }
        return bufferChunk;
    }

    @Override
    public final synchronized void onStart() {
        this.refCount++;
    }

    @Override
    public final synchronized void onStop() {
        this.refCount--;
        releaseIfUnused();
    }

    private synchronized void releaseIfUnused() {
        // Zero or below means no active user, so an asset sample is dropped and the next load
        // reads the asset again.
        if (this.refCount <= 0 && this.fileName != null) {
            this.samples = null;
        }
    }

    private synchronized void loadSamples() {
        if (this.samples == null) {
            try {
                InputStream stream = SystemUtils.openAsset(TalkingFriendsApplication.getAssetsDirectory(), TalkingFriendsApplication.getAssetManager(), "sounds/16000/" + this.fileName + ".wav");
                try {
                    // Skip the 44-byte WAV header.
                    byte[] header = new byte[44];
                    stream.read(header);
                    if (this.offset > 0) {
                        byte[] dummy = new byte[(this.offset * 2)];
                        stream.read(dummy);
                    }
                    byte[] waveData = StreamUtils.copyToByteArray(stream);
                    // Each sample spans blockSize*2 bytes and only its first two are read; with
                    // blockSize 1, 320 data bytes give 160 samples, and a trailing odd byte is
                    // ignored.
                    this.samples = new short[(waveData.length / (TalkingFriendsApplication.blockSize * 2))];
                    this.length = this.samples.length;
                    // Little-endian 16-bit samples.
                    for (int i = 0; i < this.samples.length; i++) {
                        this.samples[i] = (short) (((waveData[((TalkingFriendsApplication.blockSize * 2) * i) + 1] & 255) << 8) | (waveData[TalkingFriendsApplication.blockSize * 2 * i] & 255));
                    }
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                Log.w(GameEngine.TAG, e.getMessage(), e);
            }
        }
    }
}
