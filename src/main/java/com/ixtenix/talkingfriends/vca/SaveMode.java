package com.ixtenix.talkingfriends.vca;

/**
 * Possible save modes.
 */
public enum SaveMode {

	/**
	 * Sent to the backend by name as saveMode and also part of the checksum input.
	 */
	UPDATE,

	ADJUSTED;

}
