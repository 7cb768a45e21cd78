package com.ixtenix.talkingfriends;

import android.content.Context;

import com.ixtenix.engine.GameEngine;

/**
 * Sets up the engine's sound: loads the sound clips unless they are loaded.
 */
public class AudioSetup {

	public void init(Context context) {
		// The context is unused; the engine's shared instance does the loading.
		GameEngine.getInstance().preloadSounds();
	}
}
