// Stand-in for the Tapjoy SDK: the balance is zero points and nothing can be spent.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TapjoyConnect {
	private static final TapjoyConnect instance = new TapjoyConnect();

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		new Handler(Looper.getMainLooper()).post(() -> notifier.getUpdatePoints("points", 0));
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (amount > 0) notifier.getSpendPointsResponseFailed("Balance too low");
			else notifier.getSpendPointsResponse("points", 0);
		});
	}
}
