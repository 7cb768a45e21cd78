/*
 * Share target that posts a link to the uploaded video as a chat message to one selected contact.
 * startSend uploads the video and poster through FacebookSender. When the flow ends, onFinished
 * takes the selected contact from the recent-contact store, puts the upload URL into the user's
 * text and sends the result through a lazily created FacebookChatManager. The contact store, the
 * picker and the chat manager are each created on first use and then kept. The picker is given the
 * same chat manager used for sending.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import com.ixtenix.engine.animation.RecentContacts;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.ContactImageSource;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.FacebookImageSource;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.store.ContactListPreferences;
import com.ixtenix.tomsmessenger.sharing.sendto.upload.FacebookSender;
import com.ixtenix.tomsmessengerfree.R;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Future;

import org.springframework.util.Assert;

public final class FacebookShareTarget extends BaseSendTarget {
	
	private FacebookChatManager chatManager;
	private RecentContacts client;
	private FacebookImageSource contactPicker;
	private FacebookSender sender;
	/**
	 * User-edited text from setText; when it is null, onFinished sends only the link.
	 */
	private String text;
	/**
	 * Future of the last chat send, which start cancels with interruption.
	 */
	private Future<?> pendingSend;

	/*
	 * Social client
	 * 
	 */
	
	@Override
	public final boolean usesContacts() {
		return true;
	}
	
	@Override
	public final RecentContacts getSocialClient() {
		if (client == null) {
			// loadRecent runs once, when the store is first built under the name "facebook".
			client = new ContactListPreferences(getActivity(), "facebook");
			client.loadRecent();
		}
		return client;
	}
	
	/*
	 * Contact streams picker
	 * 
	 */
	
	@Override
	public final ContactImageSource getContactPicker() {
		if (contactPicker == null) {
			contactPicker = new FacebookImageSource();
			contactPicker.setActivity(getActivity());
			contactPicker.setDispatcher(getStateManager());
			// The picker shares the sending chat manager, so roster loading and messages use one
			// connection.
			contactPicker.setHost(getChatManager());
		}
		return contactPicker;
	}
	
	/*
	 * Interface methods
	 * 
	 */
	
	@Override
	public final boolean needsContact() {
		return true;
	}
	
	@Override
	public final void startSend(ProgressFeedback callback) {
		sender = new FacebookSender(getActivity());
		sender.start(getVideoFile(), getPosterFile(), callback);
	}
	
	@Override
	public final void cancelSend() {
		if (sender != null) {
			sender.cancel();
		}
	}
	
	@Override
	public final boolean hasCustomText() {
		return true;
	}
	
	@Override
	public final void setText(String text) {
		this.text = text;
	}
	
	/*
	 * Retrieving text
	 * 
	 */
	
	@Override
	public final String getShareText() {
		// Example: with a contact token T, the base video link gains "/T" at its end.
		String link = "http://ttom.it/" + "video";
		String contactToken = getContactToken();
		if (contactToken != null) {
			link = link + "/" + contactToken;
		}
		// A format stored under sendFbFormat in the "prefs" file overrides the string resource;
		// the link is passed as the single format argument.
		String defaultText = getActivity().getSharedPreferences("prefs", 0).getString("sendFbFormat", null);
		if (defaultText == null) {
			defaultText = getActivity().getString(R.string.fb_send_text);
		}
		return String.format(defaultText, link);
	}
	
	/**
	 * Returns null when personalized links are off or no contact is selected. Otherwise it returns
	 * the Base64 of the UTF-8 bytes of the display name's first word. Example: "Ann Lee" is cut to
	 * "Ann" before encoding, while a space at index 0 or 1 leaves the full name.
	 */
	private String getContactToken() {
		String contactToken = null;
		if (TalkingFriendsApplication.isPersonalizedLinkEnabled(getActivity())) {
			Contact contact = client.getSelectedContact();
			if (contact != null) {
				String displayName = contact.getDisplayName();
				int offset = displayName.indexOf(' ');
				if (offset > 1) {
					displayName = displayName.substring(0, offset);
				}
				contactToken = "";
				try {
					contactToken = com.android.vending.licensing.util.Base64.encode(displayName.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// should not happen
				}
			}
		}
		return contactToken;
	}
	
	/*
	 * Sending
	 * 
	 */
	
	@Override
	public final void onFinished(Feedback<Void> callback) {
		super.onFinished(callback);
		
		// assert contact is set
		Contact contact = client.getSelectedContact();
		// Sending requires a selected contact; without one this throws before any message is
		// built.
		Assert.notNull(contact, "No selected contact");
		// The URL of the upload takes the place of the base link used by getShareText, and the
		// same contact token is appended to it.
		String link = sender.getMessageUrl();
		String contactToken = getContactToken();
		if (contactToken != null) {
			link = link + "/" + contactToken;
		}
		StringBuilder builder = new StringBuilder(text == null ? "" : text);
		// try replacing previously uploaded link with new one
		int linkIdx = builder.indexOf("http://ttom.it/");
		if (linkIdx != -1) {
			int endIdx = builder.indexOf(" ", linkIdx);
			if (endIdx == -1) {
				// replace from link start to end of text
				builder.replace(linkIdx, builder.length(), link);
			} else {
				// replace within text
				builder.replace(linkIdx, endIdx, link);
			}
		} else {
			// append to end of text
			builder.append(" ").append(link);
		}
		// Trimming removes the leading space that is left when the text was null or empty.
		String message = builder.toString().trim();
		
		// send to the specified contact
		FacebookSendCallback targetFeedback = new FacebookSendCallback(this, callback);
		// The returned future is kept so that start can cancel this send.
		pendingSend = getChatManager().sendMessage(targetFeedback, contact, message);
	}
	
	@Override
	public final void start() {
		super.start();
		// Restarting the target drops any chat send still in flight; if that task then fails, it
		// reports onFinish rather than onError.
		if (pendingSend != null) {
			pendingSend.cancel(true);
		}
	}
	
	@Override
	public final String getPackageName() {
		return "fbmsg";
	}
	
	@Override
	public final String getLabel() {
		return getActivity().getString(R.string.facebook_sendto_label);
	}
	
	private FacebookChatManager getChatManager() {
		if (chatManager == null) {
			// The state manager serves as the event bus the chat manager listens on.
			chatManager = new FacebookChatManager(getActivity(), getStateManager(), TalkingFriendsApplication.getXmppSession());
		}
		return chatManager;
	}

}
