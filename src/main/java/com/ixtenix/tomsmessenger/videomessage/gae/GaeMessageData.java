package com.ixtenix.tomsmessenger.videomessage.gae;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * A received message's video and thank-you ping URLs; thanksUrl may be null.
 */
public class GaeMessageData implements NonObfuscatable {

	/**
	 * Nothing here sets these; whatever fills them by field name needs these names kept.
	 */
	private String videoUrl;
	private String thanksUrl;

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getThanksUrl() {
		return thanksUrl;
	}
}
