/*
 * Contract for a share destination. usesContacts, needsContact and hasCustomText report whether
 * the contact, picker and text methods apply, and startSend and cancelSend drive the upload.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import com.ixtenix.engine.animation.RecentContacts;
import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.tomsmessenger.sharing.ShareItem;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.ContactImageSource;

public interface SendToTarget extends ShareItem {

	boolean usesContacts();
	
	RecentContacts getSocialClient();
	
	ContactImageSource getContactPicker();

	boolean needsContact();

	void startSend(ProgressFeedback callback);
	
	void cancelSend();
	
	boolean hasCustomText();
	
	void setText(String text);
	
	String getShareText();

}
