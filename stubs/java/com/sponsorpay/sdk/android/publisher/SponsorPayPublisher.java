// Stand-in for the SponsorPay publisher SDK: the currency server has no new coins.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public class SponsorPayPublisher {
	public static void requestNewCoins(Context context, String userId, SPCurrencyServerListener listener,
			String transactionId, String securityToken, String appId) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(0)));
	}
}
