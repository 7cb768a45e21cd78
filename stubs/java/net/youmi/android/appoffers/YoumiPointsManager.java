// Stand-in for the YouMi points service: no points have been earned.
package net.youmi.android.appoffers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class YoumiPointsManager {
	public static void pullEarnedPoints(Context context, EarnedPointsNotifier notifier) {
		new Handler(Looper.getMainLooper()).post(() -> notifier.onEarnedPoints(context, new ArrayList<EarnedPointsOrder>()));
	}
}
