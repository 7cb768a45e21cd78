// Stand-in for the Nexage ad SDK's settings: there is no ad server to set up.
package com.nexage.android;

public class NexageAdManager {
	public static void setDCN(String dcn) {
	}

	public static void setMediationURL(String url) {
	}

	public static void setTestMode(boolean testMode) {
	}

	public static void setLogging(boolean logging) {
	}
}
