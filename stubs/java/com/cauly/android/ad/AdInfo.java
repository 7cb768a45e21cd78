// Stand-in for the Cauly ad SDK's settings: there is no ad server to set up.
package com.cauly.android.ad;

public class AdInfo {
	public void initData(String appCode, String chargeType, String gender, String age, String gps, String effect,
			String allowCall, int reloadSeconds, boolean dynamicReload) {
	}
}
