/*
 * Links RecordingThread, which fills a blocking queue with microphone chunks, to AudioEngine.run,
 * which takes them. Creating a queue starts the recording thread, then waits for GameEngine to
 * provide an AudioRecord before starting it; if that start fails, a dialog is shown and the app
 * exits. pauseCount gates capture: RecordingThread only enqueues while it is above zero. finish
 * stops the producer and pushes an empty chunk so a blocked consumer wakes.
 */
package com.ixtenix.engine.audio;

import android.app.AlertDialog;
import android.media.AudioRecord;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioQueue {
    private RecordingThread recorder;

    private AudioEngine engine;

    LinkedBlockingQueue<AudioChunk> chunks;

    public boolean finished;

    public AudioQueue(AudioEngine engine) {
        this.engine = engine;
        chunks = new LinkedBlockingQueue<AudioChunk>();

        // Thread that reads PCM samples from mic.
        recorder = new RecordingThread(this);
        recorder.start();

        startRecorder();
    }

    final static void startRecorder() {
        // Wait until the recorder has been created.
        GameEngine.getInstance().lock.lock();
        try {
            // Interrupts are ignored, so this keeps waiting until the AudioRecord exists.
            while (GameEngine.getInstance().audioRecord == null) {
                try {
                    GameEngine.getInstance().condition.await();
                } catch (InterruptedException e) {}
            }
        } finally {
            GameEngine.getInstance().lock.unlock();
        }
        try {
            GameEngine.getInstance().audioRecord.startRecording();
        } catch (IllegalStateException e) {
            showRebootDialog();
        }
    }

    public final static void stopRecorder() {
        if (GameEngine.getInstance().audioRecord != null && GameEngine.getInstance().audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            GameEngine.getInstance().audioRecord.stop();
        }
    }
    
    /**
     * Integer.MIN_VALUE marks a queue that pause has never touched.
     */
    int pauseCount = Integer.MIN_VALUE;
    
    final void unpause() {
        lock.lock();
        try {
            // The post-decrement lowers the count even when returning: a count of 1 becomes 0 and
            // stops enqueuing, while a count already below 0 just falls further.
            if (pauseCount == Integer.MIN_VALUE)
                return;
            else if (pauseCount-- < 0)
                return;
            drainSignal.signal();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Nested calls only increase the count; the first call stops playback,
     * drops pending audio and wakes the recording thread.
     */
    final void pause() {
        lock.lock();
        try {
            if (pauseCount == Integer.MIN_VALUE)
                pauseCount = 0;
            pauseCount++;

            // If pause count is more than 1, nothing will actually happen
            if (pauseCount > 1)
                return;

            // Reached when the new count is 1 or less, for example 1 on the very first call
            // (sentinel to 0, then 1). Pending chunks are dropped, and the recorder discards one
            // read before enqueuing resumes.
            engine.stopPlayback();
            recorder.requestFlush();
            // Also wakes RecordingThread if it is still waiting for the AudioRecord.
            resumeSignal.signal();
        } finally {
            lock.unlock();
        }
    }

    final int pendingCount() {
        return chunks.size();
    }

    final short[] pollChunk() {
        AudioChunk chunk = chunks.poll();
        return chunk == null ? null : chunk.samples;
    }

    final void clearChunks() {
        chunks.clear();
    }
    
    /**
     * Blocks until a chunk arrives; an interrupt yields null.
     */
    final short[] takeChunk() {
        try {
            return chunks.take().samples;
        } catch (InterruptedException e) {
            return null;
        }
    }
    
    public final void finish() {
        recorder.stopRequested = true;
        // finished is set before the empty chunk goes in, so the consumer woken by that chunk
        // already sees finished.
        finished = true;
        try {
            chunks.put(new AudioChunk(new short[0]));
        } catch (InterruptedException e) {}
    }
    
    public Lock lock = new ReentrantLock(true);
    /**
     * One tenth of a second of samples, for example 4410 at 44100 Hz.
     */
    final int bufferSize = TalkingFriendsApplication.sampleRate / 10;
    
    Condition resumeSignal = lock.newCondition();
    private Condition drainSignal = lock.newCondition();

    /**
     * The dialog can only be closed with its button, and RebootExitThread exits the process once
     * the button is pressed or five seconds pass.
     */
    public static void showRebootDialog() {
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(TalkingFriendsApplication.getActivity());
        builder.setTitle(TalkingFriendsApplication.getActivity().getResources().getString(R.string.audio_reboot_title));
        builder.setMessage(TalkingFriendsApplication.getActivity().getResources().getString(R.string.audio_reboot));
        builder.setCancelable(false);
        builder.setPositiveButton(TalkingFriendsApplication.getActivity().getResources().getString(R.string.audio_reboot_button), new RebootClickListener(lock, condition));
        
        lock.lock();
        try {
            TalkingFriendsApplication.getActivity().runOnUiThread(new DialogShowRunnable(builder));
            // Exits the app once the dialog is confirmed or after five seconds
            new RebootExitThread(lock, condition).start();
        } finally {
            lock.unlock();
        }
    }
}
