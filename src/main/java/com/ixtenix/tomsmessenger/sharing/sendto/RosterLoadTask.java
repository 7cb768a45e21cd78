/*
 * Background task that loads the contact roster through FacebookChatManager.loadRoster, which
 * holds the retry logic, and reports the list through its callback.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.Collection;

final class RosterLoadTask extends FutureCallable {

	private FacebookChatManager authenticator;
	private Feedback callback;

	RosterLoadTask(FacebookChatManager authenticator, Feedback callback) {
		super();
		this.authenticator = authenticator;
		this.callback = callback;
	}
	
	/*
	 * Worker body
	 * 
	 */
	
	@Override
	public final Collection<Contact> call() {
		return loadRoster();
	}
	
	private Collection<Contact> loadRoster() {
		Collection<Contact> result;
		try {
			result = authenticator.loadRoster(getFuture());
		} catch (Exception e) {
			// A cancelled load reports onFinish instead of onError, and the call returns null in
			// both cases.
			if (getFuture().isCancelled()) {
				callback.onFinish();
			} else {
				callback.onError(e);
			}
			return null;
		}
		callback.onResult(result);
		return result;
	}

}
