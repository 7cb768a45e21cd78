/*
 * Holds a mutable map of named sound samples; the getter returns that same map.
 */
package com.ixtenix.engine.audio;

import java.util.HashMap;
import java.util.Map;

public final class SoundSampleCache {
    private Map<String, WavSoundSample> clips = new HashMap<>();

    public final Map<String, WavSoundSample> getClips() {
        return this.clips;
    }
}
