// Stand-in for the YouMi offer wall's status callback.
package net.youmi.android.appoffers;

import android.content.Context;

public interface CheckStatusNotifier {
	void onCheckStatusResponse(Context context, boolean banned, boolean canEarn, boolean bannedWifi);

	void onCheckStatusConnectionFailed(Context context);
}
