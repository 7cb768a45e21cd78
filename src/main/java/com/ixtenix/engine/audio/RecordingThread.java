/*
 * Reads the microphone on its own thread into 100 ms buffers and hands them to the AudioQueue. It
 * first waits on the queue's resumeSignal until GameEngine has an AudioRecord, then loops until
 * stopRequested, reading under GameEngine.lock. Buffers are enqueued only while pauseCount is
 * above zero; otherwise they are dropped.
 */
package com.ixtenix.engine.audio;

import android.media.AudioRecord;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.util.concurrent.locks.Lock;

/**
 * The thread that is responsible for sampling audio from the microphone
 */
final class RecordingThread extends Thread {
    private int zeroReadCount;
    private boolean flushPending;
    boolean stopRequested;
    private AudioQueue queue;

    RecordingThread(AudioQueue parent) {
        queue = parent;
    }

    /**
     * Synchronized with the check in run, so a flush is never lost between reading the flag and
     * clearing it.
     */
    final synchronized void requestFlush() {
        flushPending = true;
        queue.clearChunks();
    }
    
    public final void run() {
        Lock lock = GameEngine.getInstance().lock;

        AudioRecord recorder;
        queue.lock.lock();
        try {
            // Wait until the recorder has been created
            while ((recorder = GameEngine.getInstance().audioRecord) == null) {
                try {
                    queue.resumeSignal.await();
                } catch (InterruptedException e) {
                }
            }
        } finally {
            queue.lock.unlock();
        }

        // stopRequested is set by AudioQueue.finish.
        while (!stopRequested) {
            int read = 0;
            short[] buffer;
            buffer = new short[queue.bufferSize];

            lock.lock();
            try {
                synchronized (this) {
                    if (flushPending) {
                        // A flush discards one read of minBufferSize / 8 samples; the continue
                        // still runs the finally, so the lock is released.
                        buffer = new short[TalkingFriendsApplication.minBufferSize / 8];
                        recorder.read(buffer, 0, TalkingFriendsApplication.minBufferSize / 8);
                        flushPending = false;
                        continue;
                    }
                }
                read = recorder.read(buffer, 0, buffer.length);
            } finally {
                lock.unlock();
            }
            switch (read) {
                case 0:
                    zeroReadCount++;
                    // Every fifth empty read restarts the recorder, and each empty read sleeps 100
                    // ms; if the stop throws, the thread ends.
                    if (zeroReadCount % 5 == 0) {
                        // The recorder may be in a bad state, stop and
                        // start it again
                        try {
                            recorder.stop();
                        } catch (IllegalStateException e) {
                            return;
                        }
                        
                        AudioQueue.startRecorder();
                    }
                    
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    continue;
                    
                default:
                    break;
            }
            // Negative results are AudioRecord error codes and end the thread.
            if (read < 0)
                break;

            if (queue.pauseCount > 0) {
                try {
                    queue.chunks.put(new AudioChunk(buffer));
                } catch (InterruptedException e) {}
            }
        }
    }
}
