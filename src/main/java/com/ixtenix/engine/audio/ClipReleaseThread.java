/*
 * Tears down a clip's playback on a separate thread. Under the GameEngine monitor it drops the
 * clip from the video recorder's active tasks. Only if the track is still initialized does it stop
 * and release the track, clear the field and resume the engine input that play suspended.
 */
package com.ixtenix.engine.audio;

import android.media.AudioTrack;

import com.ixtenix.engine.GameEngine;

final class ClipReleaseThread extends Thread {
    private AudioClip clip;
    
    ClipReleaseThread(AudioClip clip) {
        this.clip = clip;
    }
    
    public final void run() {
        final long waitTime = 0;
        if (waitTime > 0) {
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
            }
        }
            
        synchronized (GameEngine.getInstance()) {
            GameEngine.getInstance().videoRecorder.removeActiveTask(clip);
            if (clip.track != null && clip.track.getState() == AudioTrack.STATE_INITIALIZED) {                
                clip.track.stop();
                clip.track.release();
                clip.track = null;
                
                if (clip.engine != null) 
                    clip.engine.resumeInput();
            }
        }
    }    
}
