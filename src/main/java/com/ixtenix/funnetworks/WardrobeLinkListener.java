/*
 * Callback that openWardrobeLink in NetworkUrls hands a redirect URL to.
 */
package com.ixtenix.funnetworks;

public interface WardrobeLinkListener {
	
	void onLink(String redirectUrl);
}
