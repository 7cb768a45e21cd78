/*
 * Audio sink that first applies the current character's speech effect to each chunk in place. It
 * then hands the chunk to the engine's player. While the audio engine is active, it advances the
 * current actor state, and it stops playback once the engine reports ready.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.audio.AudioEngine;
import com.ixtenix.engine.audio.AudioSink;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessenger.media.ActorBase;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

/** Filters samples by the current character's speech effect
 * and passes them to the audio player.
 */
public final class AudioFilterCallback implements AudioSink {

    /**
     * Equals 100π divided by the sample rate, so sin(waveFrequency*i) completes 50 cycles per
     * sampleRate samples.
     */
    private static final double waveFrequency =
            314.1592653589793/TalkingFriendsApplication.sampleRate;

    private final Main main;


    public AudioFilterCallback(Main main) {
        this.main = main;
    }


    @Override
    public int getBufferFactor() {
        return 60;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onSamples(short[] samples) {

        CharacterInfo ci = main.getDataStore2().getCurrent();
        switch (ci.getSpeechEffect()) {
        case PIERRE:

            double intensity;
            for (int i = 0; i < samples.length; i++) {
                // Gain swings between 0.4 and 1.0, so the cast back to short cannot overflow.
                // Because i restarts at zero on every call, the wobble's phase restarts with each
                // chunk.
                intensity = 0.7 + 0.3*Math.sin(waveFrequency*i);
                samples[i] = (short) (samples[i]*intensity);
            }
            break;
        default:
            break;
        }

        // The cast requires the state machine's current state to be an ActorBase. That actor's
        // availability is passed to the player along with the chunk.
        ActorBase actor = (ActorBase) Main.getStateMachine().getCurrentState();
        AudioEngine audioEngine = GameEngine.getInstance().audioEngine;

        audioEngine.player.processChunk(samples, samples.length, actor.isAvailable());

        if (audioEngine.isActive()) {
            actor.onUpdate();
            if (audioEngine.isReady()) {
                audioEngine.stopPlayback();
            }
        }
    }

    @Override
    public int getLevel(int avgAmplitude) {

        // When amplitude is below 900, we have lvl=0
        int lvl = avgAmplitude < 900 ? 0 : (avgAmplitude-900)/1720+1;
        // Example: 899 gives 0, 900 gives 1 and 2620 gives 2. From 24980 upward the result is
        // capped at 15.
        return lvl > 15 ? 15 : lvl;
    }
}
