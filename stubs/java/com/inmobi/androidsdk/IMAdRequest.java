// Stand-in for the InMobi ad request.
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum ErrorCode { NO_FILL }

	public void setTestMode(boolean testMode) {
	}
}
