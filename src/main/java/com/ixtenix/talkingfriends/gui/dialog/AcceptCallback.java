/*
 * Action that also receives a separate callback when the user accepts.
 */
package com.ixtenix.talkingfriends.gui.dialog;

public interface AcceptCallback extends Action {
	
	void onAccepted();
	
}
