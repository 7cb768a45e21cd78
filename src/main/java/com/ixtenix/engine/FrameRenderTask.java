/*
 * Replays a recorded timeline slot by slot, up to the recorder's currentFrame. For each slot it
 * draws the base item plus the overlay items, then applies that slot's clip starts, releases,
 * holds, stops and volume changes. A FrameTimer paces the loop. Clips started during the replay
 * are tracked locally. When the loop ends, stops or throws, the finally block releases every
 * tracked clip and calls abortAnimation, which queues a no-op task and finishes the player.
 */
package com.ixtenix.engine;

import com.ixtenix.engine.animation.AnimationTask;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.animation.FrameTimer;
import com.ixtenix.engine.audio.AudioClip;
import com.ixtenix.talkingfriends.activity.AnimationPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class FrameRenderTask extends AnimationTask
{

    FrameRenderTask(VideoRecorder videorecorder, AnimationPlayer aniplayer)
    {
        recorder = videorecorder;
        activity = aniplayer;
    }

    @Override
    public final void execute()
    {
        // This class's private field of the same name hides AnimationTask's field, so the player
        // is copied into the inherited field explicitly.
        super.activity = activity;
        // The surface is cleared only while the engine holds a recorder.
        if(GameEngine.getInstance().videoRecorder != null) {
        	GameEngine.getInstance().clearSurface();
        }
        
        // Holds clips started in this replay and not yet released. Hold and stop events act only
        // on clips in this set, and the finally block releases whatever remains.
        final Set<AudioClip> localSounds = new HashSet<AudioClip>();
        try {
            
            final FrameTimer frameTimer = new FrameTimer();
            for(int frameCount = 0; 
            frameCount < recorder.currentFrame && !stopped; 
            frameCount++) {
                // Slots with no audio events and no effect are skipped while the timer reports it is behind,
                // which lets playback catch up. Visual items of those slots are not scheduled.
                if(frameTimer.advance() && 
                        recorder.frameTasks[frameCount] == null && 
                        recorder.removeTasks[frameCount] == null && 
                        recorder.holdTasks[frameCount] == null && 
                        recorder.releaseTasks[frameCount] == null && 
                        recorder.volumeChanges[frameCount] == null && 
                        recorder.frameEffects[frameCount] == null) {
                    continue;
                }
                // The base slot leads the list, followed by the slot's overlay items. Either part
                // may be absent, so the list can be empty.
                List<FrameData> combinedItems = new ArrayList<FrameData>();
                if(recorder.frameSlots[frameCount] != null) {
                    combinedItems.add(recorder.frameSlots[frameCount]);
                }
                List<FrameData> overlayItems = recorder.frameLists[frameCount];
                if(overlayItems != null) {                  
                    combinedItems.addAll(overlayItems);
                }
                GameEngine.getInstance().drawFrames(combinedItems, this);
                if(recorder.frameTasks[frameCount] != null) {
                    
                    for(AudioClip clip : recorder.frameTasks[frameCount]) {
                        
                        if(clip != null) {
                            
                            // The fade state is cleared right after the clip starts.
                            clip.play();
                            clip.clearFade();
                            localSounds.add(clip);
                        }
                    }
                }
                if(recorder.removeTasks[frameCount] != null) {
                    
                    for(AudioClip audioclip3 : recorder.removeTasks[frameCount]) {
                        
                        if(audioclip3 == null) {
                            
                            continue;
                        }
                        // The clip is dropped from the set so that later hold and stop events skip
                        // it and the finally block does not release it twice.
                        audioclip3.scheduleRelease();
                        localSounds.remove(audioclip3);
                    }
                }
                if(recorder.holdTasks[frameCount] != null) {
                    
                    for (AudioClip clip : recorder.holdTasks[frameCount]) {
                        // Clips that were not started in this replay are ignored.
                        if(localSounds.contains(clip)) {
                            
                            clip.fadeIn();
                        }
                    }
                }
                if(recorder.releaseTasks[frameCount] != null) {
                    
                    for (AudioClip clip : recorder.releaseTasks[frameCount]) {
                        if(localSounds.contains(clip)) {
                            
                            clip.stop();
                        }
                    }
                }
                if(recorder.volumeChanges[frameCount] != null) {
                    
                    // Each entry pairs a clip with the volume captured when the change was
                    // recorded.
                    for (BitmapLoader l : recorder.volumeChanges[frameCount]) {
                        
                        l.clip.setVolume(l.volume);
                    }
                }
                // Every tracked clip takes one fade step per processed slot, including slots that
                // trigger nothing.
                for (AudioClip sound : localSounds) {
                    
                    sound.fadeOutStep();
                }
                if(recorder.frameEffects[frameCount] != null) {
                    
                    // A slot with an effect ends the replay after its drawing and audio are
                    // applied. The finally block still runs.
                    return;
                }
                frameTimer.waitForFrame();
            }
        } finally {
            
            // This block runs on normal end, on early return, on a stop, or on an exception.
            for (AudioClip sound : localSounds) {
                
                sound.scheduleRelease();
            }
            recorder.abortAnimation(activity);
        }
    }

    private VideoRecorder recorder;
    private AnimationPlayer activity;
}
