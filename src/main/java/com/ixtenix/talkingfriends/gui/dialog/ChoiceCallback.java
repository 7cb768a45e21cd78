/*
 * Callback for a dialog's yes and no buttons; the cancel listeners call the inherited perform.
 */
package com.ixtenix.talkingfriends.gui.dialog;

public interface ChoiceCallback extends Action {

	void onPositive();

	void onNegative();

}
