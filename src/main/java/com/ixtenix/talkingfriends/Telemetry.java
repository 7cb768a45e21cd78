package com.ixtenix.talkingfriends;

import android.content.Context;

/**
 * What the app may do on the network: telemetry features (push, rate dialog) and store billing.
 */
public class Telemetry {

	private final Context context;

	public Telemetry(Context context) {
		this.context = context;
	}

	public boolean isEnabled() {
		// Always true; no setting turns telemetry off.
		return true;
	}

	/** The Google Play build: its billing is there unless another store installed the app. */
	public boolean isGooglePlay() {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// A null installer means no store installed the app, for example a local install; it still
		// counts as Google Play.
		return installer == null || "com.android.vending".equals(installer);
	}
}
