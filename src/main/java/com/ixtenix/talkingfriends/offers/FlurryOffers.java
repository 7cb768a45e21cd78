/*
 * Offer provider backed by Flurry AppCircle. It builds offers from AppCircle listings and gives
 * every offer the same coin amount, read from the wardrobe's IAP store. It reads and spends points
 * through a backend REST service with blocking HTTP GETs. Each request, and each accepted offer,
 * carries a SHA1 signature over the alphabetically sorted parameters followed by a key. Offers are
 * saved and restored as JSON with Gson, and release removes them from AppCircle by id.
 */
package com.ixtenix.talkingfriends.offers;

import android.net.Uri;
import android.util.Log;

import com.flurry.android.AdImage;
import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.ui.SystemUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FlurryOffers extends OfferProvider {
	/**
	 * Appended after the sorted parameters before hashing; it is never sent itself.
	 */
	private static final String BACKEND_SIGNATURE_KEY = "YOUR_BACKEND_SIGNATURE_KEY";

	private static final String TAG = FlurryOffers.class.getName();

	public FlurryOffers() {
		providerID = "flurry";
		CACHING_TIME = 0L;
	}

	@Override
	public void setMinPoints(int points) {
		// The argument is ignored and minPoints stays 1; startOffer uses it as the lower bound for
		// the points cookie.
		minPoints = 1;
	}

	/**
	 * Falls back to 0 when the wardrobe screen, its data manager or the "flurry"/"coins" item is
	 * missing.
	 */
	private int getExchangeRate() {
		int exchangeRate = 0;

		WardrobeScreen wardrobe = main.getWardrobeView();
		if (wardrobe != null) {
			IapPackStore dataManager = wardrobe.getDataManager();
			if (dataManager != null) {
				Integer rate = dataManager.getItemAmount("flurry", "coins");
				if (rate != null) {
					exchangeRate = rate;
				}
			}
		}

		return exchangeRate;
	}

	@Override
	protected void getOffers(String category) {
		AppCircle appCircle = FlurryAgent.getAppCircle();
		int pointsPerOffer = getExchangeRate();

		List<com.flurry.android.Offer> flurryOffers = appCircle.getAllOffers(category);
		for (com.flurry.android.Offer flurryOffer : flurryOffers) {
			// Offers with a negative price are skipped and price 0 is kept; the price never sets
			// the points, which are the flat exchange rate.
			if (flurryOffer.getPrice() >= 0) {
				offers.add(new FlurryOffer()
						.setID(flurryOffer.getId())
						.setImage(flurryOffer.getImage())
						.setTitle(flurryOffer.getName())
						.setRequiredAction(flurryOffer.getDescription())
						.setPoints(pointsPerOffer));
			}
		}
	}

	/**
	 * Blocks the calling thread on the network and returns 0 on a non-200 status, a missing body,
	 * a parse failure or any exception.
	 */
	@Override
	public int getPoints() {
		int points = 0;

		HttpClient client = new DefaultHttpClient();

		NetworkUrls.getHostName(main);
		Uri.Builder uri = new Uri.Builder();
		uri.scheme("http");
		uri.authority(NetworkUrls.getHostName(main));
		uri.path("rest/talkingFriends/v1/offers/flurry/get-points");

		// A TreeMap keeps the keys sorted, so the signed string is always
		// "app=P&provider=flurry&udid=U&" followed by the key, where P is the package name and U
		// is the device id.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("udid", SystemUtils.getUdid(main));
		params.put("app", ""+main.getPackageName());
		// provider is signed but not sent as a query parameter
		params.put("provider", ""+providerID);

		StringBuilder signature = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			signature.append(param.getKey())
					.append("=")
					.append(param.getValue())
					.append("&");

			// Provider takes part in the signature but is left out of the query.
			if (!param.getKey().equals("provider")) {
				uri.appendQueryParameter(param.getKey(), param.getValue());
			}
		}

		signature.append(BACKEND_SIGNATURE_KEY);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.update(signature.toString().getBytes());
			// "s" is added last; if SHA1 is unavailable the request still goes out without it.
			uri.appendQueryParameter("s", SystemUtils.toHex(digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, ""+e, e);
		}

		HttpGet httpGet = new HttpGet(uri.build().toString());
		try {
			HttpResponse response = client.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return points;
			}

			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				try {
					String responseText = EntityUtils.toString(responseEntity);

					Gson gson = new Gson();
					JSONResponse jsonResponse = gson.fromJson(responseText, JSONResponse.class);

					// A body such as {"points":5} yields 5; a body that Gson cannot map leaves 0
					// through the catch below.
					points = jsonResponse.points;
				} catch (Exception e) {
					Log.e(TAG, ""+e, e);
				} finally {
					// Releases the entity's stream even when reading or parsing failed.
					responseEntity.consumeContent();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, ""+e, e);
		}
		return points;
	}

	@Override
	public void spendPoints(int points) {
		// The parent runs first, and the backend call follows; a backend failure is only logged,
		// and the caller is not told.
		super.spendPoints(points);

		HttpClient client = new DefaultHttpClient();

		NetworkUrls.getHostName(main);
		Uri.Builder uri = new Uri.Builder();
		uri.scheme("http");
		uri.authority(NetworkUrls.getHostName(main));
		uri.path("rest/talkingFriends/v1/offers/flurry/spend-points");

		Map<String, String> params = new TreeMap<String, String>();
		params.put("udid", SystemUtils.getUdid(main));
		params.put("app", ""+main.getPackageName());
		// provider is signed but not sent as a query parameter
		params.put("provider", ""+providerID);
		// Adding points makes the signed order app, points, provider, udid.
		params.put("points", ""+points);

		StringBuilder signature = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			signature.append(param.getKey())
					.append("=")
					.append(param.getValue())
					.append("&");

			if (!param.getKey().equals("provider")) {
				uri.appendQueryParameter(param.getKey(), param.getValue());
			}
		}

		signature.append(BACKEND_SIGNATURE_KEY);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.update(signature.toString().getBytes());
			uri.appendQueryParameter("s", SystemUtils.toHex(digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, ""+e, e);
		}

		HttpGet httpGet = new HttpGet(uri.build().toString());
		try {
			HttpResponse response = client.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return;
			}

			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				try {
					// The body is read and discarded.
					EntityUtils.toString(responseEntity);
				} finally {
					responseEntity.consumeContent();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, ""+e, e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void checkRewards() {
		// Makes a synchronous backend call and reports the balance even when it is 0.
		int points = getPoints();
		main.addOfferPoints(this, points);
	}

	/**
	 * Signed parameters go to AppCircle as user cookies, not through HTTP, and then the offer is
	 * accepted by its AppCircle id.
	 */
	@Override
	public void startOffer(OfferProvider.Offer o) {
		super.startOffer(o);

		FlurryOffer offer = (FlurryOffer) o;
		AppCircle appCircle = FlurryAgent.getAppCircle();

		Map<String, String> params = new TreeMap<String, String>();
		params.put("o7udid", SystemUtils.getUdid(main));
		// The cookie gets the larger of the offer's points and minPoints; 0 points gives "1", and
		// 50 gives "50".
		params.put("o7points", (offer.points > minPoints) ? (""+offer.points) : (""+minPoints));
		params.put("o7app", ""+main.getPackageName());
		// provider is signed but not sent as a cookie
		params.put("o7provider", ""+providerID);
		// The millisecond timestamp makes every signature different; the sorted order is o7app,
		// o7points, o7provider, o7timestamp, o7udid.
		params.put("o7timestamp", ""+System.currentTimeMillis());

		StringBuilder signature = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			signature.append(param.getKey())
					.append("=")
					.append(param.getValue())
					.append("&");

			if (!param.getKey().equals("o7provider")) {
				appCircle.addUserCookie(param.getKey(), param.getValue());
			}
		}

		signature.append(BACKEND_SIGNATURE_KEY);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.update(signature.toString().getBytes());
			// The signature cookie is added after the others; if SHA1 is unavailable it is
			// missing, but acceptOffer still runs.
			appCircle.addUserCookie("o7s", SystemUtils.toHex(digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, ""+e, e);
		}

		appCircle.acceptOffer(main, offer.id);
	}

	@Override
	protected String serialise() {
		Gson gson = new Gson();
		// The TypeToken subclass carries List<FlurryOffer>, so Gson writes FlurryOffer fields such
		// as id.
		return gson.toJson(offers, new SerialisedOffersType(this).getType());
	}

	@Override
	protected List<OfferProvider.Offer> deserialise(String offers) {
		Gson gson = new Gson();
		// Gson builds FlurryOffer elements from the type held by the token.
		return gson.fromJson(offers, new DeserialisedOffersType(this).getType());
	}

	@Override
	public void release() {
		// Collects the ids of all current offers for one removeOffers call; nothing happens when
		// the list is null.
		if (FlurryOffers.this.offers != null) {
			List<Long> ids = new LinkedList<Long>();
			for (OfferProvider.Offer offer : FlurryOffers.this.offers) {
				ids.add(((FlurryOffer) offer).id);
			}

			FlurryAgent.getAppCircle().removeOffers(ids);
		}
	}

	/**
	 * Subclassing TypeToken keeps the generic List<FlurryOffer> type at runtime for Gson's
	 * reflection.
	 */
	static class SerialisedOffersType extends TypeToken<List<FlurryOffer>> {

		final FlurryOffers provider;

		SerialisedOffersType(FlurryOffers flurryoffers) {
			provider = flurryoffers;
		}
	}

	static class DeserialisedOffersType extends TypeToken<List<FlurryOffer>> {

		final FlurryOffers provider;

		DeserialisedOffersType(FlurryOffers flurryoffers) {
			provider = flurryoffers;
		}
	}

	public static class FlurryOffer extends OfferProvider.Offer {
		/**
		 * The AppCircle offer id, used by acceptOffer and by release.
		 */
		long id;
		private AdImage adImage;

		public FlurryOffer setID(long id) {
			this.id = id;
			return this;
		}

		public FlurryOffer setImage(AdImage adImage) {
			this.adImage = adImage;
			return this;
		}

		/**
		 * Returns the bytes already held by the AdImage, so setImage must have been given a
		 * non-null image.
		 */
		protected byte[] downloadBitmap() {
			return adImage.getImageData();
		}
	}

	/**
	 * Gson fills points by field name and can use the private no-argument constructor.
	 */
	static class JSONResponse {

		int points;

		private JSONResponse() {
		}
	}
}
