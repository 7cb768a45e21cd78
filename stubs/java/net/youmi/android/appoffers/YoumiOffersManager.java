// Stand-in for the YouMi offer wall: the device is not banned, and there are no offers.
package net.youmi.android.appoffers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class YoumiOffersManager {
	public static void init(Context context, String appId, String appSecret) {
	}

	public static void checkStatus(Context context, CheckStatusNotifier notifier) {
		new Handler(Looper.getMainLooper()).post(() -> notifier.onCheckStatusResponse(context, false, false, false));
	}

	public static void loadRewardAppListSourceDatas(Context context, int count, LoadAppSourceDatasNotifier notifier) {
		new Handler(Looper.getMainLooper()).post(() -> notifier.onLoadAppSourceDatas(context, new ArrayList<AppObject>()));
	}

	public static void startAction(Context context, AppObject app) {
	}
}
