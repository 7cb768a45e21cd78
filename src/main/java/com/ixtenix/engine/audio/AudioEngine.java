/*
 * Runs the capture side of the audio pipeline on its own thread. run creates the AudioQueue, which
 * starts the microphone, then passes each recorded chunk to the sink while not paused. Stopping
 * finishes the queue; run then drains the leftover chunks to the sink, counts them down on the
 * PlaybackTimer, marks the video recorder's audio as finished and stops the recorder. hold/unhold
 * and suspendInput/resumeInput keep nested counts that decide when the queue captures.
 */
package com.ixtenix.engine.audio;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.pitch.SoundTouchProcessor;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioEngine extends Thread {

    // Notified when the processing loop has ended.
    private Object notifyLock;

    private static int requiredSilentFrames = -1;
    private static double defaultVolume = -1;
    private int pauseDepth;

    public AudioQueue queue;
    /**
     * We use this lock to synchronize communication between different
     * threads
     */
    private Lock lock = new ReentrantLock();

    public SoundTouchProcessor player;

    public boolean enabled = true;
    
    private int holdCount = 1;
    
    private boolean stopped = false;
    public AudioSink sink;

    public AudioEngine(AudioSink sink) {
        super(AudioEngine.class.getSimpleName());

        notifyLock = new Object();

        this.sink = sink;
        if (this.sink == null) this.sink = new DefaultAudioSink(this);
        
        // With DefaultAudioSink's factor of 15 at 44100 Hz, the processor receives 661500, 8820
        // and 44100.
        player = new SoundTouchProcessor(TalkingFriendsApplication.getSettings(),
            TalkingFriendsApplication.sampleRate * this.sink.getBufferFactor(), TalkingFriendsApplication.sampleRate * 2 / 10, TalkingFriendsApplication.sampleRate);
        
        if (requiredSilentFrames != -1)
            player.setRequiredSilentFrames(requiredSilentFrames);
    }
    
    public final void startPlayback() {
        player.flush();
    }



    public final void stopPlayback() {
        player.reset();
    }

    public final void flushQueue() {
        if (queue != null)
            queue.clearChunks();
    }
    
    /**
     * The audio processing loop - takes recorded chunks from the queue and
     * passes them to the sink while not paused. Once stopped, the remaining
     * chunks are drained to the sink and the recorder is stopped.
     */
    public void run() {
        AudioQueue queue;
        synchronized (this) {
            if (stopped) return;
            // The queue is created under the monitor, so requestStop either sees the queue and
            // finishes it, or has already set stopped and run returns before any recording starts.
            queue = this.queue = new AudioQueue(this);
        }
        // The engine starts held, so isPaused drops chunks until the first unhold.
        holdCount = 1;
        synchronized (this) {
            notify();
        }
        
        while (!stopped) {
            short[] samples = queue.takeChunk();
            if (!queue.finished && !stopped) {
                if (isPaused()) {
                    continue;
                }
                this.lock.lock();
                this.lock.unlock();
                if (stopped) {
                    break;
                }

                if (!isPaused()) {
                    sink.onSamples(samples);
                }
            }
            else
                break;
        }
        
        GameEngine engine = GameEngine.getInstance();
        
        timer.setPendingChunks(queue.pendingCount());
        short[] samples = null;
        while ((samples = queue.pollChunk()) != null) {
            sink.onSamples(samples);
            synchronized (this) {
                timer.chunkPlayed();                
            }
        }
        
        synchronized (this) {
            engine.videoRecorder.audioFinished = true;
        }
        timer.setPendingChunks(0);
                
        synchronized (notifyLock) {
            notifyLock.notify();
        }
        AudioQueue.stopRecorder();
    }

    private PlaybackTimer timer = new PlaybackTimer();
    
    public final synchronized void setTimer(PlaybackTimer timer) {
        this.timer = timer == null ? new PlaybackTimer() : timer;
        this.timer.setPendingChunks(GameEngine.getInstance().videoRecorder.audioFinished ? 0 : queue.pendingCount());
    }
    
    public final int computeLevel(int sensitivity) {
        return sink.getLevel(sensitivity);
    }
    
    /**
     * unhold turns capture on through queue.pause(), which lifts pauseCount above zero so
     * RecordingThread starts enqueuing; hold turns it off through queue.unpause(). This happens
     * only when holdCount moves between 0 and 1 while no suspend is in effect.
     */
    public final synchronized void unhold() {
        holdCount--;

        if (pauseDepth <= 0 && holdCount == 0) {
            queue.pause();
            notify();
        }

    }

    public final synchronized void hold() {
        holdCount++;

        if (pauseDepth <= 0 && holdCount == 1) {
            queue.unpause();
            sink.reset();
        }
    }

    /**
     * hold runs before pauseDepth rises and unhold runs after it falls, so only the outermost pair
     * toggles capture. Starting from holdCount 0, two nested suspends leave holdCount 2 and
     * pauseDepth 2. Only the second resume brings both back to 0 and calls queue.pause().
     */
    public final synchronized void suspendInput() {
        hold();
        pauseDepth++;
    }

    public final synchronized void resumeInput() {
        pauseDepth--;
        unhold();
    }

    /**
     * Paused when no state is current, when the state refuses audio, or while any hold is in
     * effect.
     */
    private synchronized boolean isPaused() {
        return StateMachine.getInstance().getCurrentState() == null || !StateMachine.getInstance().getCurrentState().acceptsAudio() || holdCount > 0;
    }

    /**
     * Stops the audio processing loop.
     */
    public final synchronized void stopEngine() {
        requestStop();
        notify();
    }

    /**
     * Wakes the sleeping thread
     */
    public final synchronized void wake() {
        notify();
    }

    /**
     * @return if the engine was stopped already
     */
    public final synchronized boolean requestStop() {
        // Finishing the queue pushes an empty chunk that wakes run from takeChunk. The returned
        // previous flag lets a caller tell whether it made the first stop.
        if (queue != null)
            this.queue.finish();
        boolean s = stopped;
        stopped = true;
        return s;
    }
    
    public final boolean isActive() {
        return player.isStarted();
    }
    
    public final boolean isReady() {
        return player.isFinished();
    }
}
