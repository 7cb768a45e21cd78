/*
 * Turns an AudioTrack's end marker into a call to the clip's scheduleRelease; periodic
 * notifications are ignored.
 */
package com.ixtenix.engine.audio;

import android.media.AudioTrack;

final class ClipPlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    private AudioClip clip;
    
    ClipPlaybackListener(AudioClip clip) {
        this.clip = clip;
    }
    
    public final void onMarkerReached(AudioTrack track) {
        clip.scheduleRelease();
    }

    public final void onPeriodicNotification(AudioTrack track) {}
}
