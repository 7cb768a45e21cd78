/*
 * Database task that sends the locally stored account, add-ons, pending transactions and pending
 * receipts to the backend in one signed HTTP POST. It reads the account and stock through the
 * state table, then reads and deletes the pending transaction and receipt rows. From these it
 * builds a JSON body and a URL carrying the account counters and a SHA-1 signature. It returns
 * false when no account is stored or, with onlyIfChanged, when nothing is pending. It returns true
 * after an HTTP 200 and otherwise throws VcaException.
 */
package com.ixtenix.talkingfriends.vca;

import static com.ixtenix.talkingfriends.vca.VcaSaveStateHelper.TAG;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.db.DatabaseTask;
import com.ixtenix.talkingfriends.vca.db.ReceiptTable;
import com.ixtenix.talkingfriends.vca.db.TransactionTable;
import com.ixtenix.ui.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Transaction that sends the local state of VCAs and Play Store receipts to
 * the backend.
 * 
 * <ol>
 * <li>load account and add-ons
 * <li>load pending transactions and receipts
 * <li>delete pending transactions and receipts
 * <li>send the account and the pending changes to the backend
 * </ol>
 * @see VcaSaveStateHelper#saveAll(VcaAccount, NonBlankStringSet, java.util.Collection, VcaReceipt, com.ixtenix.talkingfriends.billing.PurchaseStateChangeData)
 * 
 */
final class SaveStateTask implements DatabaseTask<Boolean> {

	private VcaSaveStateHelper owner;

	/**
	 * When true, the send is skipped unless transactions or receipts were loaded.
	 */
	private boolean onlyIfChanged;

	/**
	 * Sent as saveMode in the URL and also part of the checksum input. The checksum uses the
	 * enum's default toString, which matches the name() used in the URL.
	 */
	private SaveMode mode;

	SaveStateTask(VcaSaveStateHelper owner, boolean onlyIfChanged, SaveMode mode) {
		this.owner = owner;
		this.onlyIfChanged = onlyIfChanged;
		this.mode = mode;
	}

	@Override
	public final Boolean execute(SQLiteDatabase database) {
		return syncState(database);
	}

	private Boolean syncState(SQLiteDatabase database) {
		// get account
		Pair<VcaAccount, Boolean> accountRef = owner.getStore().getStateTable().loadAccount(database, false);
		// Without a stored account there are no counters to send, so nothing is read, deleted or
		// posted.
		if (accountRef == null) {
			// no account loaded yet
			return false;
		}

		// get add-ons
		VcaAccount account = accountRef.first;
		Pair<NonBlankStringSet, Boolean> addOnsRef = owner.getStore().getStateTable().loadStock(database, false);
		// A null pair leaves addOns null, and that null is passed on into the request body.
		NonBlankStringSet addOns = addOnsRef != null ? addOnsRef.first : null;

		// load pending transactions and receipts
		List<VcaTransaction> transactions = TransactionTable.loadTransactions(database);
		List<VcaReceipt> receipts = ReceiptTable.loadReceipts(database);
		// Counters are read once, so the log, checksum and URL all use the same values.
		int balance = account.getBalance();
		int totalPurchased = account.getTotalPurchased();
		boolean facebookLikeRewarded = account.isFacebookLikeRewarded();
		boolean newsletterRewarded = account.isNewsletterRewarded();
		boolean pushRewarded = account.isPushRewarded();
		Log.d(TAG, "Sending VCA state to backend...");
		Log.d(TAG, "* Got " + (transactions != null ? transactions.size() : 0) + " new transactions");
		Log.d(TAG, "* Got " + (receipts != null ? receipts.size() : 0) + " new receipts");
        if (TalkingFriendsApplication.isSharingEnabled()) {
            if (transactions != null) {
                for (VcaTransaction t : transactions) {
                    Log.d(TAG, "* " + t.toString());
                }
            }
            if (receipts != null) {
                for (VcaReceipt r : receipts) {
                    Log.d(TAG, "* " + r.toString());
                }
            }
            Log.d(TAG, "* Got " + (addOns != null ? addOns.size() : 0) + " bought add-ons");
            if (addOns != null) {
                Log.d(TAG, "* " + addOns.toString());
            }
            Log.d(TAG, "* VCA balance:                " + balance);
            Log.d(TAG, "* VCA total purchased:        " + totalPurchased);
            Log.d(TAG, "* VCA Facebook like rewarded: " + facebookLikeRewarded);
            Log.d(TAG, "* VCA newsletter rewarded:    " + newsletterRewarded);
            Log.d(TAG, "* VCA push rewarded:          " + pushRewarded);
        }

		// The test is on null, not on empty lists: it skips only when both loaders return null.
		if (onlyIfChanged && transactions == null && receipts == null) {
			// no updates since last sync
			Log.d(TAG, "Not sending VCA state; no new transactions or receipts");
			return false;
		}

		// delete transactions if any
		if (transactions != null) {
			// Rows are deleted before the HTTP call; from here on their contents exist only in the
			// local lists used to build the body.
			TransactionTable.deleteTransactions(database);
			Log.d(TAG, "* New transactions deleted");
		}

		// create list of transaction receipts
		List<String> receiptDatas = null;
		if (receipts != null) {
			// collect receipt data strings
			receiptDatas = new ArrayList<String>(receipts.size());
			for (VcaReceipt receipt : receipts) {
				receiptDatas.add(receipt.getReceiptData());
			}

			// delete receipts
			ReceiptTable.deleteReceipts(database);
			Log.d(TAG, "* New receipts deleted");
		}

		// send state now
		try {
			// platform name
			String platform = "Android";
            if (TalkingFriendsApplication.isSharingEnabled()) {
                // debug postfix
                platform += "-devel";
            }

			String packageName = owner.context.getPackageName();
            String udid = SystemUtils.getUdid(owner.context);
			// The same timestamp value goes into both the checksum input and the URL.
			long timestamp = System.currentTimeMillis();

			// build body
			VcaSaveStateData body = new VcaSaveStateData(addOns, receiptDatas, transactions);

			// add checksum
			String bodyJson = new com.google.gson.Gson().toJson(body);
			// Order matters here: platform, package, udid, timestamp, balance, total purchased,
			// push flag, newsletter flag, mode and body JSON, followed by a fixed suffix. Changing
			// the order, the fields or the Gson output changes the hash sent as sig.
			String checksumInfo = platform +
					packageName + 
					udid + 
					String.valueOf(timestamp) +
					String.valueOf(balance) + 
					String.valueOf(totalPurchased) + 
					String.valueOf(pushRewarded) +
					String.valueOf(newsletterRewarded) + 
					mode + 
					bodyJson + 
					"<checksum-secret>";
			// The hex digest is appended to the URL as the sig parameter.
			String checksum = FunNetworkUtils.sha1Hex(checksumInfo);

			// build URL from template url; the setting vca.saveStateUrl points it elsewhere
			String url = System.getProperty("vca.saveStateUrl", "http://apps.vendor.example/rest/talkingFriends/v1/vca/save-state-v2/");
			// Platform and package segments are appended after this call, so the path ends in, for
			// example, Android-devel/ followed by the package name.
			url = NetworkUrls.toApps2Host(url, NetworkUrls.isApps2Enabled(owner.context));
			url += platform + "/";
			url += packageName + 
					"/?udid=" + 
					udid + 
					"&timestamp=" + 
					timestamp + 
					"&gcBalance=" + 
					balance + 
					"&gcTotalPurchased=" +
					totalPurchased +
					"&pushRewarded=" + 
					pushRewarded +
					"&newsletterRewarded=" +
					newsletterRewarded + 
					"&fbLikeRewarded=" +
					facebookLikeRewarded +
					"&saveMode=" +
					mode.name() + 
					"&sig=" + 
					checksum;

            if (TalkingFriendsApplication.isSharingEnabled()) {
                Log.d(TAG, "REST post " + url + " with body " + bodyJson);
            }
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new StringEntity(bodyJson, "UTF-8"));
			httpRequest.setHeader("Accept-Encoding", "gzip");
			httpRequest.setHeader("User-Agent", NetworkUrls.getAppId() + " gzip");

			// invoke REST over HTTP
			HttpResponse response = owner.httpClient.execute(httpRequest);
			int code = response.getStatusLine().getStatusCode();
			// frees the connection for the next request
			EntityUtils.consume(response.getEntity());
            if (TalkingFriendsApplication.isSharingEnabled()) {
                String msg = response.getStatusLine().getReasonPhrase();
                Log.d(TAG, "REST response code " + code + " with reason " + msg);
            }
			// Only exactly 200 counts as success; a 201 or 204 would also throw here and surface
			// as VcaException.
			if (code != 200) {
				// request error
				String msg = response.getStatusLine().getReasonPhrase();
				throw new Exception("Error in response: code=" + code + ", msg=" + msg);
			}
		} catch (Exception e) {
			// couldn't send update
			Log.e(TAG, "Cannot send VCA state to backend", e);
			// Every send failure, including the non-200 case, is logged and rethrown wrapped, so
			// callers see VcaException rather than a false return. The rows deleted above were
			// deleted earlier in this same task.
			throw new VcaException(e);
		}

		Log.d(TAG, "VCA state sent successfully");
		return true;
	}

}
