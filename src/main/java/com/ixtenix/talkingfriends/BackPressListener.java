/*
 * Callback handed the MainProxy when back is pressed, returning a boolean result to the caller.
 */
package com.ixtenix.talkingfriends;

public interface BackPressListener {
	
	public boolean onBackPressed(MainProxy proxy);

}
