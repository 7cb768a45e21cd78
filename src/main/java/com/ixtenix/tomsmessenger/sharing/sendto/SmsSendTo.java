/*
 * Sends a recorded message by SMS: startSend uploads the video and poster through FacebookSender,
 * and onFinished then opens the resolved messaging activity with a text that carries the resulting
 * message URL. getSocialClient and getContactPicker build their helpers on first call and reuse
 * them afterwards. startSend must run before onFinished, which reads the sender's message URL.
 * getSocialClient must also have run and the list must hold a selected contact, because onFinished
 * reads the recentContacts field directly.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.android.vending.licensing.util.Base64;
import com.ixtenix.engine.audio.DefaultAudioSink;
import com.ixtenix.engine.animation.RecentContacts;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.tomsmessenger.sharing.ActivityResultHandler;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.ContactImageSource;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.SystemContactImageSource;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.store.ContactListPreferences;
import com.ixtenix.tomsmessenger.sharing.sendto.upload.FacebookSender;
import com.ixtenix.tomsmessengerfree.R;

import java.io.UnsupportedEncodingException;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public final class SmsSendTo extends BaseSendTarget {

	/**
	 * Stays null until the first getSocialClient call creates it.
	 */
	private RecentContacts recentContacts;
	private SystemContactImageSource contactImageSource;
	/**
	 * Replaced by each startSend call and read later by cancelSend and onFinished.
	 */
	private FacebookSender facebookSender;

	@Override
	public final boolean usesContacts() {
		return true;
	}

	@Override
	public final RecentContacts getSocialClient() {
		if (recentContacts == null) {
			// The recent-contact list is kept under the name "sms", and its stored entries are
			// loaded once, right after creation.
			recentContacts = new ContactListPreferences(getActivity(), 
					"sms");
			recentContacts.loadRecent();
		}
		return recentContacts;
	}
	
	@Override
	public final ContactImageSource getContactPicker() {
		if (contactImageSource == null) {
			// The picker is built once and gets the activity and the state manager before it is
			// first handed out.
			contactImageSource = new SystemContactImageSource();
			contactImageSource.setActivity(getActivity());
			contactImageSource.setDispatcher(getStateManager());
		}
		return contactImageSource;
	}

	@Override
	public final boolean needsContact() {
		return true;
	}

	@Override
	public final void startSend(ProgressFeedback callback) {
		// Each send gets a new sender, so an earlier sender is dropped without being cancelled,
		// and cancelSend reaches only the latest one.
		facebookSender = new FacebookSender(getActivity());
		facebookSender.start(getVideoFile(), getPosterFile(), callback);
	}

	@Override
	public final void cancelSend() {
		// If no send was started, there is nothing to cancel.
		if (facebookSender != null) {
			facebookSender.cancel();
		}
	}

	@Override
	public final void onFinished(Feedback<Void> callback) {
		super.onFinished(callback);
		callback.onStart();

		Contact selectedContact = recentContacts.getSelectedContact();

		// Spring's Assert.notNull throws IllegalArgumentException with this message when no
		// contact was chosen.
		Assert.notNull(selectedContact, "No selected contact");

		// The first-name suffix is added only when notifications are enabled; otherwise the URL
		// stays as the server returned it.
		final String messageUrl = facebookSender.getMessageUrl() + (TalkingFriendsApplication.hasNotificationsEnabled(getActivity()) ? getUserNameSmsParam(selectedContact) : "");

		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences prefs = getActivity().getSharedPreferences("prefs", 0);
		String fmt = prefs.getString("sendSmsFormat", null);
		// A stored "sendSmsFormat" value overrides the bundled text, and the string resource is
		// used only when that key is missing.
		if (fmt == null) {
			fmt = getActivity().getString(R.string.sms_send_text);
		}
		// The format receives the message URL as its only argument.
		final String smsBody = String.format(fmt, messageUrl);

		// The copy leaves the intent returned by getIntent untouched while the extras below are
		// added.
		Intent sendIntent = new Intent(getIntent());

		final ResolveInfo resolveInfo = getResolveInfo();

		// Targets exactly the activity that was resolved for this send target, not a chooser.
		sendIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
		sendIntent.putExtra("address", selectedContact.getAddress());

		// For this one messaging package, sms_body is set to an empty string. EXTRA_TEXT below
		// still carries the full text.
		if (!resolveInfo
				.activityInfo.packageName.equals("com.sec.android.mms.kor")) {
			sendIntent.putExtra("sms_body", smsBody);
		} else {
			sendIntent.putExtra("sms_body", "");
		}
		
		// EXTRA_TEXT always gets the body, whatever the package.
		sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);

		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		final ActivityResultHandler activityResultHandler = new ActivityResultHandler(getStateManager(), getActivity());
		// The state manager and the activity route the activity result back to the callback, using
		// this fixed request code.
		activityResultHandler.startForResult(callback, sendIntent, 383998);
	}

	/**
	 * Returns "/" followed by the Base64 of the contact's UTF-8 first name, or "" when no name
	 * with text is found.
	 */
	private String getUserNameSmsParam(Contact selectedContact) {		
		ContentResolver cr = getActivity().getContentResolver();
		
        // Selects only the structured-name rows whose lookup key equals the contact id. DATA2 is
        // the given-name column for that row kind.
        final Cursor viewCursor = cr.query(
                Data.CONTENT_URI,
                new String[] {
                    Data.DATA2
                },
                "lookup= ? AND mimetype = ?",
                new String[] { selectedContact.getId(), StructuredName.CONTENT_ITEM_TYPE },
                null);
        
        final String firstName = DefaultAudioSink.readColumn(viewCursor, StructuredName.DATA2);
                                    	
        String param = "";
        // A null, empty or whitespace-only name gives no suffix.
        if (StringUtils.hasText(firstName)) {
        	try {
        		String params = Base64.encode(firstName.getBytes("UTF-8"));
        		param = "/" + params;
        	} catch (UnsupportedEncodingException e) {}
        }

        return param;
	}
}
