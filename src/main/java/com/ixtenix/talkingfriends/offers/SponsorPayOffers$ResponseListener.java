package com.ixtenix.talkingfriends.offers;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

/**
 * Forwards coin deltas from the currency server to the main activity as a reward for the
 * SponsorPay provider.
 */
class SponsorPayOffers$ResponseListener implements SPCurrencyServerListener {
    final SponsorPayOffers offers;

    SponsorPayOffers$ResponseListener(SponsorPayOffers offers) {
        this.offers = offers;
    }

    @Override
    public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
        // The delta is narrowed to int before crediting; server errors are ignored.
        this.offers.main.rewardPoints(this.offers, (int) response.getDeltaOfCoins());
    }

    @Override
    public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
    }
}
