package com.ixtenix.engine.audio;

/**
 * Counts the audio chunks still queued for playback.
 */
public class PlaybackTimer {

    private int pendingChunks;

    public void setPendingChunks(int count) {
        pendingChunks = count;
    }

    public void chunkPlayed() {
        // Never goes below zero: a played chunk past the queued count is ignored.
        if (pendingChunks > 0) {
            pendingChunks--;
        }
    }
}
