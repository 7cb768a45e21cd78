/*
 * Default SendToTarget on top of ShareTarget. The flag queries usesContacts, needsContact and
 * hasCustomText all return false. Every contact, sending and text operation throws
 * UnsupportedOperationException. A subclass that turns a flag to true has to override the matching
 * operations, or callers of those operations get the exception.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import com.ixtenix.engine.animation.RecentContacts;
import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.tomsmessenger.sharing.ShareTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.ContactImageSource;

public abstract class BaseSendTarget extends ShareTarget implements SendToTarget {

	@Override
	public boolean usesContacts() {
		return false;
	}
	
	@Override
	public RecentContacts getSocialClient() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public ContactImageSource getContactPicker() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean needsContact() {
		return false;
	}

	@Override
	public void startSend(ProgressFeedback callback) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void cancelSend() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean hasCustomText() {
		return false;
	}
	
	@Override
	public void setText(String text) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getShareText() {
		throw new UnsupportedOperationException();
	}
	
}
