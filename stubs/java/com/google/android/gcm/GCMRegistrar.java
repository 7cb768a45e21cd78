// Stand-in for the GCM client library's registrar: no push service answers here, so no id comes back.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	public static void register(Context context, String... senderIds) {
	}

	public static void unregister(Context context) {
	}
}
