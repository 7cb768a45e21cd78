package com.ixtenix.talkingfriends.offers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

/**
 * Holds the offer wall in use: the one chosen in the settings ("offerProvidersManualList"), else the
 * default one.
 */
public class Offers {

	/** Provider ids; the first is the default. */
	public static final String[] PROVIDER_NAMES = { "flurry", "tapjoy", "sponsorpay", "youmi" };

	/**
	 * The wall in use; setup releases the previous one before it is replaced.
	 */
	public static OfferProvider provider;

	private static boolean lastActionGC;

	/** Builds the provider chosen in the settings for the running main activity. */
	public static void init(Context context) {
		// Must be set before setup, since the providers are built for this activity.
		OfferProvider.main = TalkingFriendsApplication.getActivity();
		setup(PreferenceManager.getDefaultSharedPreferences(context).getString("offerProvidersManualList",
				PROVIDER_NAMES[0]));
	}

	/**
	 * Ignores the setting and always builds the first provider.
	 */
	public static void setupDefault(MainProxy main) {
		OfferProvider.main = main;
		setup(PROVIDER_NAMES[0]);
	}

	private static void setup(String name) {
		if (provider != null) {
			provider.release();
		}
		// Any other name, "flurry" or unknown, gets FlurryOffers.
		if (PROVIDER_NAMES[1].equals(name)) {
			provider = new TapjoyOffers();
		} else if (PROVIDER_NAMES[2].equals(name)) {
			provider = new SponsorPayOffers();
		} else if (PROVIDER_NAMES[3].equals(name)) {
			provider = new YouMiOffers();
		} else {
			provider = new FlurryOffers();
		}
	}

	public static void setCurrActionIsGC() {
		lastActionGC = true;
	}
}
