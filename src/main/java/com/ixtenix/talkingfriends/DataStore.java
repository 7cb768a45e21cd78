package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.net.Uri;

import com.ixtenix.funnetworks.util.IntentHelper;
import com.ixtenix.talkingfriends.billing.BillingManager;

/**
 * What the app can sell: paid packs and the upgrade, offered only while billing is available.
 */
public class DataStore {

	private Activity activity;
	/** The store's billing; none until one is set, and then nothing can be bought. */
	public BillingManager billing;

	public DataStore(Activity activity) {
		this.activity = activity;
	}

	public boolean isAvailable() {
		// False while no billing is set, so a null billing is never called.
		return billing != null && billing.isBillingAvailable();
	}

	/**
	 * No rule of its own: the upgrade is offered exactly when billing is available.
	 */
	public boolean canUpgrade() {
		return isAvailable();
	}

	/** Opens the upgrade's page. */
	public void startUpgrade(String url) {
		IntentHelper.openUri(activity, Uri.parse(url));
	}
}
