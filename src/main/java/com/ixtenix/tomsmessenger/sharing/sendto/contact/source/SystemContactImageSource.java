/*
 * Lets the user pick one phone contact with the platform's contact picker. startLoading registers
 * this object with the dispatcher for event -8 and launches the picker with a fixed request code.
 * onEvent takes the matching activity result and queries the chosen phone row for lookup key, name
 * and number. It delivers a one-element collection, or reports onError and logs an analytics
 * event. loadDrawable later turns the contact id, a lookup key, back into a photo.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.ixtenix.engine.audio.DefaultAudioSink;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.Collection;
import java.util.Collections;

import org.springframework.util.Assert;

public final class SystemContactImageSource extends ContactImageSource implements
        EventListener {

    /**
     * Kept for onEvent, which runs later when the picker returns.
     */
    private Feedback<Collection<Contact>> callback;
    private boolean cancelled;

    @Override
    public void startLoading(Feedback<Collection<Contact>> callback) {
        this.callback = callback;
        // Reset so a cancel from an earlier pick does not affect this one.
        cancelled = false;

        callback.onStart();

        // start the intent for result
        Intent contactPickIntent = new Intent(Intent.ACTION_PICK,
                Phone.CONTENT_URI);

        // Registered before the picker starts, so the result event cannot arrive before this
        // object listens for it.
        getDispatcher().addListener(-8, this);

        getActivity().startActivityForResult(contactPickIntent,
                543346678);
    }

    @Override
    public void onEvent(int eventId, Object args) {
        // Assert.state throws IllegalStateException for any other id. This object is only
        // registered for -8.
        Assert.state(eventId == -8, "Unknown eventId="
                + eventId);

        ActivityResult result = (ActivityResult) args;

        // Check that it is our request
        if (result.getRequestCode() != 543346678) {
            return;
        }

        // Removed as soon as our result arrives, before any early return, so each startLoading
        // gets exactly one handling.
        getDispatcher().removeListener(-8,
                this);

        // After cancelLoading, the result is not read and the caller only sees onFinish.
        if (cancelled) {
            callback.onFinish();
            return;
        }

        // Backing out of the picker ends the load quietly with onFinish instead of an error.
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            callback.onFinish();
            return;
        }

        // Alright, the user has chosen a contact.

        Uri contactUri = result.getData().getData();

        // The picker reported success but gave no URI.
        if (contactUri == null) {
            FlurryHelper.logEvent("Assert", "nullContactUri", Build.MODEL);

            callback.onError(new Exception(
                    "System contact picker not returned contact URI"));
            return;
        }

        // The picker was opened on phone rows, so the returned URI names one phone entry with
        // these columns.
        String[] projection = { Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME,
                CommonDataKinds.Phone.NUMBER, };

        Cursor cursor = null;

        try {

            // An IllegalArgumentException from the query becomes onError. The cursor is still null
            // then, so the finally block below is never entered.
            cursor = getActivity().getContentResolver().query(contactUri,
                    projection, null, null, null);

        } catch (IllegalArgumentException e) {
            FlurryHelper.logEvent("Assert", "IAE", Build.MODEL);
            callback.onError(new Exception(
                    "Cannot get system contact's phone number"));
            return;
        }

        try {
            // A null or empty cursor is an error; the finally block still closes a non-null
            // cursor.
            if (cursor == null || !cursor.moveToFirst()) {

                FlurryHelper.logEvent("Assert", "emptyCursor", Build.MODEL);
                callback.onError(new Exception(
                        "Cannot find selected system contact"));
                return;
            }

            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. That
            // exception leaves onEvent uncaught, and finally still closes the cursor.
            String lookupKey = cursor.getString(cursor
                    .getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
            String displayName = cursor.getString(cursor
                    .getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
            String address = cursor.getString(cursor
                    .getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER));

            // Only the number is required; a null lookup key or display name still produces a
            // contact.
            if (address == null) {
                FlurryHelper.logEvent("Assert", "nullAddress", Build.MODEL);
                callback.onError(new Exception(
                        "Selected system contact does not have phone number"));
                return;
            }

            // The lookup key becomes the contact id, which loadDrawable reads back.
            Contact contact = new Contact(lookupKey, displayName, address);
            Collection<Contact> singleton = Collections.singleton(contact);
            callback.onResult(singleton);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void cancelLoading() {
        // The picker stays open. When its result arrives, onEvent turns it into onFinish.
        cancelled = true;
    }

    @Override
    public Drawable loadDrawable(Contact contact) {
        Activity activity = getActivity();
        String lookupKey = contact.getId();
        // Throws IllegalArgumentException for a null, empty or blank id, such as a contact built
        // from a null lookup key.
        Assert.hasText(lookupKey, "lookupKey must not be empty");
        Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);

        // A null bitmap means no photo and gives a null drawable.
        Bitmap bitmap = DefaultAudioSink.loadContactPhoto(activity, contactUri);
        return bitmap == null ? null : new BitmapDrawable(getActivity()
                .getResources(), bitmap);
    }

    @Override
    public Drawable loadBitmapDrawable(Contact contact) {
        // Both load methods produce the same BitmapDrawable here.
        return loadDrawable(contact);
    }
}
