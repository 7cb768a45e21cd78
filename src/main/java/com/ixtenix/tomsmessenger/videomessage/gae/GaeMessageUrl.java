package com.ixtenix.tomsmessenger.videomessage.gae;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * Link to a registered message, read from the service's JSON answer.
 */
public class GaeMessageUrl implements NonObfuscatable {

	/**
	 * Keep the name: it must match the answer's JSON key, or the link stays null.
	 */
	private String messageUrl;

	public String getMessageUrl() {
		return messageUrl;
	}
}
