/*
 * Sets up the shared ChartBoost instance with the app id and signature from KeyConfig, then
 * installs it.
 */
package com.ixtenix.talkingfriends.ad;

import android.content.Context;

import com.chartboost.sdk.ChartBoost;
import com.ixtenix.talkingfriends.KeyConfig;

public class O7ChartBoost {

	public static void init(Context context) {
		ChartBoost cb = ChartBoost.getSharedChartBoost(context);
		cb.setAppId(KeyConfig.first);
		cb.setAppSignature(KeyConfig.second);
		cb.install();
	}

}
