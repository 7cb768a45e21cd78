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
		return true;
	}

	/** Installed from Google Play, so its billing is there. */
	public boolean isGooglePlay() {
		return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(
				context.getPackageName()));
	}
}
