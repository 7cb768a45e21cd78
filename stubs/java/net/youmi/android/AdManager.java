// Stand-in for the YouMi ad SDK's setup: there is no ad server to set up.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appSecret, int refreshSeconds, boolean testMode) {
	}
}
