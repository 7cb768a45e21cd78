// Stand-in for a SponsorPay currency server answer.
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerAbstractResponse {
}
