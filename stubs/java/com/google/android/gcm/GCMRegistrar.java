// Stand-in for the GCM client library's registrar: no push service answers here, so no id comes back;
// an unregistration is answered at once with the "unregistered" intent the service sends.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {
	/**
	 * Sends nothing, so no registration id ever arrives; the library asks the GCM service for one.
	 */
	public static void register(Context context, String... senderIds) {
	}

	public static void unregister(Context context) {
		String pkg = context.getPackageName();
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(pkg).putExtra("unregistered", pkg));
	}
}
