package com.ixtenix.talkingfriends.scene;

/**
 * A part of the main screen that is shown by init and taken away by hide.
 */
public abstract class Scene {

	/**
	 * Only init and hide change it; a new scene counts as not shown.
	 */
	private boolean shown;

	public void init() {
		shown = true;
	}

	public void hide() {
		shown = false;
	}

	public boolean isShown() {
		return shown;
	}
}
