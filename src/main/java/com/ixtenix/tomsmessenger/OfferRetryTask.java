/*
 * Runnable holding an offer provider and an offer type. When run, it reports them to Main's
 * onOfferResult only if Offers says the last action was GC, and otherwise does nothing.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;

/*
 * Retries the offer if the last offer action was GC.
 */
final class OfferRetryTask implements Runnable {

    private Main main;

    private OfferProvider offerProvider;

    private int offerType;


    OfferRetryTask(Main main, OfferProvider offerProvider, int offerType) {
        this.main = main;
        this.offerProvider = offerProvider;
        this.offerType = offerType;
    }


    @Override
    public final void run() {
        if (Offers.wasLastActionGC()) {
            main.onOfferResult(offerProvider, offerType);
        }
    }

}
