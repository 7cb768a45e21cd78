/*
 * Keeps single-valued app state in a key/value table: the account as Gson JSON and the add-on
 * stock as a comma-delimited list. Beside each non-blank value it stores SystemUtils.sha1Hex of
 * the value plus this instance's salt in the redherring column. The save methods serialize and go
 * through saveEntry. The load methods go through loadEntry, which returns the raw string with an
 * untampered flag, computed only when the caller passes hasKey, and then deserialize. Saving and
 * loading must use the same salt, or every stored non-blank value reports untampered as false.
 */
package com.ixtenix.talkingfriends.vca.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtenix.talkingfriends.vca.NonBlankStringSet;
import com.ixtenix.talkingfriends.vca.VcaAccount;
import com.ixtenix.ui.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class StateTable {
	
	// PRIVATE
	
	private static final String TAG = StateTable.class.getName();
	
	private static final String[] COLUMNS = {
        "key", "value", "redherring"
    };
	
	/**
	 * Appended to each value before hashing; changing it breaks the check for every row already
	 * stored.
	 */
	private final String salt;
	
	public StateTable(final String salt) {
		this.salt = salt;
	}

	public final void saveAccount(final SQLiteDatabase db, final VcaAccount account) {
		// serialize
		final String value = new Gson(). toJson(account);
		Assert.hasText(value);
		// store
		saveEntry(db, "account", value);
		// log
		Log.d(TAG, "Account saved; " + account);
	}
	
	public final void saveStock(final SQLiteDatabase db, final NonBlankStringSet stock) {
		// serialize
		final String value = StringUtils.collectionToCommaDelimitedString(stock);
		// store
		saveEntry(db, "stock", value);
		// log
		Log.d(TAG, "Add-on stock saved; " + stock);
	}
	
	private void saveEntry(final SQLiteDatabase db, final String key, final String value) {
		// checksum
		String redherring = StringUtils.hasText(value) ? 
				SystemUtils.sha1Hex(value + salt) : null;
		// store
		final ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		cv.put("redherring", redherring);
		// key is the primary key, so each key has at most one row, and replace overwrites it.
		db.replaceOrThrow("state", null, cv);
	}
	
	public final Pair<VcaAccount, Boolean> loadAccount(final SQLiteDatabase db, final boolean hasKey) {
		// load
		final Pair<String, Boolean> entry = loadEntry(db, "account", hasKey);
		// check
		if (entry == null) {
			return null;
		}
		// map an account stored with obfuscated field names to the current field names
		String json = entry.first;
		try {
			JSONObject o = new JSONObject(json);
			// If the stored JSON has key "a", the values under the short keys a to e are copied to
			// the current field names before Gson parses the JSON; the short keys stay in the
			// object. A missing key among b to e throws JSONException, which is logged, and the
			// unchanged JSON is then parsed as it is.
			if (o.has("a")) {
				o.put("balance", o.getInt("a"));
				o.put("totalPurchased", o.getInt("b"));
				o.put("facebookLikeRewarded", o.getBoolean("c"));
				o.put("newsletterRewarded", o.getBoolean("d"));
				o.put("pushRewarded", o.getBoolean("e"));
				json = o.toString();
			}
		}
		catch (JSONException e) {
			Log.e(TAG, "Obfuscated VCA account is not parsable", e);
		}
		// parse
		final VcaAccount account;
		try {
			// A parse failure returns null, the same result as a missing row, so callers cannot
			// tell the two apart.
			account = new Gson().fromJson(json, VcaAccount.class);
		}
		catch (JsonSyntaxException e) {
			Log.e(TAG, "VCA account is not parsable", e);
			return null;
		}
		// unpack
		return new Pair<VcaAccount, Boolean>(account, entry.second);
	}
	
	public final Pair<NonBlankStringSet, Boolean> loadStock(final SQLiteDatabase db, final boolean hasKey) {
		// load
		final Pair<String, Boolean> entry = loadEntry(db, "stock", hasKey);
		// check
		if (entry == null) {
			return null;
		}
		// parse
		final String value = entry.first;
		// A null or empty stored value yields an empty array, so the set is built from no items.
		final String[] items = StringUtils.commaDelimitedListToStringArray(value);
		final NonBlankStringSet stock = new NonBlankStringSet(items);
		// unpack
		return new Pair<NonBlankStringSet, Boolean>(stock, entry.second);
	}
	
	private Pair<String, Boolean> loadEntry(final SQLiteDatabase db, final String key, final boolean hasKey) {
		// load
		final Cursor cursor = db.query("state", COLUMNS, "key=?", new String[]{key}, null, null, null);
		// check
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				// key is the primary key, so a second row should be impossible; the assertion
				// guards that.
				Assert.state(cursor.isLast(), "More than one row found");
				// get column index
				final int valueColumnIndex = cursor.getColumnIndexOrThrow("value");
				// get value
				final String value = cursor.getString(valueColumnIndex);
				// Stays null when hasKey is false, so callers must not read the flag in that case.
				Boolean untampered = null;
				// compute untampered only when requested
				if (hasKey) {
					if (!StringUtils.hasText(value)) {
						untampered = true;
					}
					else {
						// get redherring
						final int redherringColumnIndex = cursor.getColumnIndexOrThrow("redherring");
						final String redherring = cursor.getString(redherringColumnIndex);
						// check
						final String sha1 = SystemUtils.sha1Hex(value + salt);
						// Example: value "x" saved with salt s has the redherring sha1Hex("xs").
						// Loading it with the same salt gives true; editing the value column, or
						// loading with another salt, gives false.
						untampered = sha1.equals(redherring);
					}
				}
				// return 
				return new Pair<String, Boolean>(value, untampered);
			}
			// A missing key returns null, not a pair with a null value.
			return null;
		}
		finally {
			cursor.close();
		}
	}
	
	
	static void createTable(final SQLiteDatabase db) {
		// value and redherring are nullable because saveEntry writes a null checksum for a blank
		// value.
		db.execSQL("CREATE TABLE state "
				+ "(key STRING PRIMARY KEY, value TEXT, redherring TEXT)");
	}
    
}
