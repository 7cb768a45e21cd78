/*
 * Countdown thread for a recording. It first wakes startRecording, which waits on this thread's
 * monitor, and sends message 21. On each tick it computes the remaining time from startTime and
 * pausedDuration and posts message 10 with an indicator drawable and a text count. It also raises
 * maxFrameReached and, at the limit, writes endTime and leaves. The finally block always posts the
 * first drawable with no text.
 */
package com.ixtenix.engine;

import com.ixtenix.engine.animation.FrameTimer;

final class FrameTimerThread extends Thread {

    private boolean stopRequested;
    private VideoRecorder recorder;

    FrameTimerThread(VideoRecorder recorder) {
        
        // The byte argument is ignored.
        this(recorder, (byte) 0);
    }

    private FrameTimerThread(VideoRecorder videorecorder, byte byte0) {
        
        this.recorder = videorecorder;
    }

    @Override
    public final void run() {
        
        synchronized (this) {
            
            // startRecording holds this monitor across start() and wait(), so this block cannot
            // run until wait() has released the monitor, and the notify is never lost.
            this.notify();
        }
        GameEngine.getInstance().handler.sendMessage(
                GameEngine.getInstance().handler.obtainMessage(21));
        int i = 0;
        boolean flag = true;
        try {

            FrameTimer frametimer;
            while (true) {
                
                // A new timer is built at the top of each iteration, which waitFromStart then uses
                // for pacing.
                frametimer = new FrameTimer();
                // requestStop sets this flag, and the flag is checked once per tick.
                if(stopRequested) {
                    return;
                }
                i++;
                // swap the recording indicator every fifth tick
                if(i % 5 == 0) {
                    
                    if(flag) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                }
                final long now = System.currentTimeMillis();
                final long elapsed = now - recorder.startTime - recorder.pausedDuration;
                // The cast applies to elapsed before the division, so remaining is counted in 0.1
                // s units. Example: maxFrames 300 and 12,345 ms elapsed give 300 - 123 = 177,
                // which is shown as "17".
                final int remaining = recorder.maxFrames - (int) elapsed / 100;
                GameEngine.getInstance().handler.sendMessage( 
                        GameEngine.getInstance().handler.obtainMessage(
                                10,
                                new Frame(recorder.drawables[flag ? 1 : 0], new Integer(remaining / 10).toString())));
                // Keeps the highest slot index that scheduleItems has reached so far.
                if(recorder.currentFrame > recorder.maxFrameReached) {
                    
                    recorder.maxFrameReached = recorder.currentFrame;
                }
                // When the limit is reached the thread writes endTime; the next scheduleItems call
                // (while that path is paused, the next voice block) then stops the recording.
                if (remaining <= 0) {
                    
                    recorder.endTime = now;
                    break;
                }
                // The break above skips this wait, so the loop leaves at once when the limit is
                // reached.
                frametimer.waitFromStart();
            }
            
        } finally {
            
            // The indicator is restored whether the loop ended by request, by the limit or by an
            // exception.
            GameEngine.getInstance().handler.sendMessage(
                    GameEngine.getInstance().handler.obtainMessage(10,
                                                                   new Frame(recorder.drawables[0], null)));
        }
    }

    /**
     * Called by doStop under this thread's monitor. The loop sees the flag only at its next tick.
     */
    final void requestStop() {
        
        stopRequested = true;
    }
}
