/*
 * Loads every sound under sounds/16000 into the engine's sample cache on a background thread, then
 * marks the sounds as loaded and wakes a waiter on soundLock.
 */
package com.ixtenix.engine;

import android.content.res.AssetManager;

import com.ixtenix.engine.audio.WavSoundSample;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.ui.SystemUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

final class SoundPreloadThread extends Thread {

	private GameEngine engine;
	
	SoundPreloadThread(GameEngine engine)
	{
		this.engine = engine;
	}
	
	@Override
	public final void run()
	{
		try {
			File baseDir = TalkingFriendsApplication.getAssetsDirectory();
			AssetManager manager = TalkingFriendsApplication.getAssetManager();
			String[] paths = SystemUtils.listAssets(baseDir, manager, "sounds/16000");
			List<String> soundList = new LinkedList<String>();
			for (String path : paths) {
				// strip the file extension
				soundList.add(path.substring(0, path.length() - 4));
			}
			for (String sound : soundList) {
				engine.sampleCache.getClips().put(sound, new WavSoundSample(sound));
			}
		} catch (Exception ex) {
		} finally {
			// Runs in finally, so a failed listing or load still sets soundsLoaded and releases
			// the wait in startAudioEngine.
			synchronized (engine.soundLock) {
				engine.soundsLoaded = true;
				engine.soundLock.notify();
			}
		}
	}

}
