package com.ixtenix.talkingfriends.offers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.MainProxy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An offer wall: lists offers that pay gold coins, starts them and collects the points earned.
 */
public abstract class OfferProvider {

	/** The main activity; set before a provider is built. */
	public static MainProxy main;

	/**
	 * Key suffix for the kept offers: "offers.<providerID>" holds the JSON and
	 * "offers.<providerID>.ts" the time it was stored.
	 */
	protected String providerID;
	/** How long fetched offers are kept (ms); 0 fetches them on every check. */
	protected long CACHING_TIME = 30 * 60 * 1000L;
	protected int minPoints;
	protected List<Offer> offers;

	public static class Offer {
		public String title;
		public String requiredAction;
		public String link;
		public int points;
		public String thumb;
		/**
		 * Transient, so Gson leaves the decoded image out of the kept JSON; offers read back from
		 * it download their thumbnail again.
		 */
		private transient Bitmap thumbBitmap;

		public Offer() {
		}

		public Offer setTitle(String title) {
			this.title = title;
			return this;
		}

		public Offer setRequiredAction(String requiredAction) {
			this.requiredAction = requiredAction;
			return this;
		}

		public Offer setLink(String link) {
			this.link = link;
			return this;
		}

		public Offer setThumb(String url) {
			this.thumb = url;
			return this;
		}

		public Offer setPoints(int points) {
			this.points = points;
			return this;
		}

		/** Downloads the thumbnail on first use; null if there is none. */
		public Bitmap getThumb() {
			// A failed download leaves this null, so the next call tries again.
			if (thumbBitmap == null) {
				byte[] data = downloadBitmap();
				if (data != null) {
					thumbBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
			return thumbBitmap;
		}

		protected byte[] downloadBitmap() {
			// A malformed thumb URL counts as no thumbnail: null instead of an exception.
			try {
				return thumb == null ? null : FunNetworkUtils.downloadImage(main, new URL(thumb));
			} catch (MalformedURLException e) {
				return null;
			}
		}
	}

	public void setMinPoints(int points) {
		minPoints = points;
	}

	public int getMinPoints() {
		return minPoints;
	}

	protected String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	/** Adds the offers of the category to {@link #offers}. */
	protected abstract void getOffers(String category);

	/**
	 * Points this wall has counted for the user; walls that keep no count report 0.
	 */
	public int getPoints() {
		return 0;
	}

	public void spendPoints(int points) {
	}

	public abstract void checkRewards();

	/** Drops the kept offers: the started one is taken. */
	public void startOffer(Offer offer) {
		// The next checkOffers finds no kept JSON and fetches anew; the stale ".ts" value does no
		// harm because a kept string is needed too.
		main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().remove("offers." + providerID).commit();
	}

	protected String serialise() {
		return new Gson().toJson(offers);
	}

	protected List<Offer> deserialise(String offers) {
		return new Gson().fromJson(offers, new TypeToken<List<Offer>>() {}.getType());
	}

	public void release() {
	}

	public boolean shouldCloseOffers() {
		return true;
	}

	public String getProviderID() {
		return providerID;
	}

	/**
	 * Returns the offers of the category, kept ones if younger than CACHING_TIME; runs off the UI
	 * thread (it loads the thumbnails).
	 */
	public List<Offer> checkOffers(String category) {
		SharedPreferences prefs = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		String key = "offers." + providerID;
		long now = System.currentTimeMillis();
		// Cleared so that a list from an earlier check is never returned when the kept one is
		// missing or too old.
		offers = null;
		String kept = prefs.getString(key, null);
		// With 30 minutes (1,800,000 ms), offers stored at t are reused up to t + 1,799,999. A
		// missing timestamp reads as 0, so they are refetched.
		if (CACHING_TIME > 0 && kept != null && now - prefs.getLong(key + ".ts", 0) < CACHING_TIME) {
			offers = deserialise(kept);
		}
		// Also reached when the kept JSON decodes to null.
		if (offers == null) {
			offers = new ArrayList<Offer>();
			getOffers(category);
			// An empty result is not kept, so the next check asks the provider again.
			if (CACHING_TIME > 0 && !offers.isEmpty()) {
				prefs.edit().putString(key, serialise()).putLong(key + ".ts", now).commit();
			}
		}
		// Loads every missing thumbnail here, one network call per offer, so this blocks.
		for (Offer offer : offers) {
			offer.getThumb();
		}
		return offers;
	}
}
