/*
 * Single no-argument operation; the dialog cancel listeners here invoke it when a dialog is
 * cancelled.
 */
package com.ixtenix.talkingfriends.gui.dialog;

public interface Action {

	void perform();

}
