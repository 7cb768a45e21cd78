/*
 * Offer provider backed by the YouMi SDK. The constructor starts the SDK and requests a device
 * status check, and the callback enables offers or falls back to default offers. getOffers posts a
 * list request to the UI thread and blocks on a condition until a load callback fills offers and
 * signals. Earned points are pulled on the UI thread, and their total is reported to main.
 */
package com.ixtenix.talkingfriends.offers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtenix.talkingfriends.TagConfig;
import com.ixtenix.tomsmessengerfree.R;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.youmi.android.appoffers.AppObject;
import net.youmi.android.appoffers.CheckStatusNotifier;
import net.youmi.android.appoffers.EarnedPointsNotifier;
import net.youmi.android.appoffers.EarnedPointsOrder;
import net.youmi.android.appoffers.LoadAppSourceDatasNotifier;
import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

public class YouMiOffers extends OfferProvider implements CheckStatusNotifier, EarnedPointsNotifier, LoadAppSourceDatasNotifier {

	private static final String TAG = YouMiOffers.class.getName();

	private Lock lock = new ReentrantLock();
	/**
	 * Pairs the blocking getOffers with the load callbacks, which signal it.
	 */
	private Condition cond = lock.newCondition();
	/**
	 * Stays false until the status callback reports no ban; before that, getOffers loads nothing.
	 */
	private boolean deviceOK = false;

	public YouMiOffers() {
		YoumiOffersManager.init(main, TagConfig.first, TagConfig.second);
		providerID = "youmi";

		// The result comes back through onCheckStatusResponse or onCheckStatusConnectionFailed; on
		// a connection failure deviceOK stays false.
		YoumiOffersManager.checkStatus(main, this);
	}

	@Override
	protected void getOffers(String category) {
		if (deviceOK) {
			// Taking the lock before posting means the callback cannot signal before await runs,
			// because it must wait until await releases the lock.
			lock.lock();
			try {
				main.runOnUiThread(new AppListRequest(this));
				try {
					// The wait has no timeout; if neither load callback runs, this thread stays
					// blocked, and an interrupt ends the wait silently.
					cond.await();
				} catch (InterruptedException e) { }
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public void checkRewards() {
		main.runOnUiThread(new EarnedPointsPull(this));
	}

	public void onEarnedPoints(Context context, List listOrders) {
		// Orders worth 10 and 25 report 35; a null or empty list reports nothing.
		if (listOrders != null && listOrders.size() != 0) {
			int points = 0;
			for (EarnedPointsOrder order : (List<EarnedPointsOrder>) listOrders) {
				points += order.getPoints();
			}

			main.addOfferPoints(this, points);
		}
	}

	public void onCheckStatusResponse(Context context, boolean banned, boolean canEarnAppObject, boolean bannedWifi) {
		// Usable only when neither banned nor bannedWifi is set; canEarnAppObject is not
		// consulted.
		deviceOK = ((!banned) && (!bannedWifi));
		if (!deviceOK) {
			Offers.setupDefault(this.main);
		}
	}

	public void onCheckStatusConnectionFailed(Context context) {
		Log.w(TAG, "onCheckStatusConnectionFailed");
	}

	@SuppressWarnings("unchecked")
	public void onLoadAppSourceDatas(Context context, List list) {
		try {
			if ((list == null) || (list.size() == 0)) {
				return;
			}

			// Only apps worth at least minPoints are added, and they are appended to the existing
			// offers.
			for (AppObject o : (List<AppObject>) list) {
				if (o.getPoints() >= minPoints) {
					offers.add(new YouMiOffer()
								.setFeaturedAppObject(o)
								.setTitle(o.getAppName())
								.setRequiredAction(o.getEarnPointTips())
								.setLink(o.getPackageName())
								.setThumb(o.getIconUrl())
								.setPoints(o.getPoints()));
				}
			}
		} finally {
			lock.lock();
			try {
				cond.signal();
			} finally {
				lock.unlock();
			}
		}
	}

	public void onLoadAppSourceDatasFailed() {
		Log.w(TAG, "onLoadAppSourceDatasFailed");
		lock.lock();
		try {
			// Failure also wakes getOffers, which then returns with the offers it already had.
			cond.signal();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void startOffer(OfferProvider.Offer o) {
		super.startOffer(o);

		YouMiOffer offer = (YouMiOffer) o;
		YoumiOffersManager.startAction(main, offer.featuredAppObject);
		Toast.makeText(main, main.getString(R.string.offers_downloading), Toast.LENGTH_LONG).show();
	}

	@Override
	protected String serialise() {
		Gson gson = new Gson();
		return gson.toJson(offers, new SerialisedOffersType(this).getType());
	}

	@Override
	protected List<OfferProvider.Offer> deserialise(String offers) {
		Gson gson = new Gson();
		return gson.fromJson(offers, new DeserialisedOffersType(this).getType());
	}

	@Override
	public boolean shouldCloseOffers() {
		return false;
	}

	static class AppListRequest
		implements Runnable {

		final YouMiOffers provider;

		public void run() {
			// Results arrive in onLoadAppSourceDatas or onLoadAppSourceDatasFailed on this
			// provider.
			YoumiOffersManager.loadRewardAppListSourceDatas(provider.main, 7, provider);
		}

		AppListRequest(YouMiOffers youmioffers) {
			provider = youmioffers;
		}
	}

	static class EarnedPointsPull
		implements Runnable {

		final YouMiOffers provider;

		public void run() {
			// Results arrive in onEarnedPoints.
			YoumiPointsManager.pullEarnedPoints(provider.main, provider);
		}

		EarnedPointsPull(YouMiOffers youmioffers) {
			provider = youmioffers;
		}
	}

	static class SerialisedOffersType extends TypeToken<List<YouMiOffer>> {

		final YouMiOffers provider;

		SerialisedOffersType(YouMiOffers youmioffers) {
			provider = youmioffers;
		}
	}

	static class DeserialisedOffersType extends TypeToken<List<YouMiOffer>> {

		final YouMiOffers provider;

		DeserialisedOffersType(YouMiOffers youmioffers) {
			provider = youmioffers;
		}
	}

	public static class YouMiOffer extends OfferProvider.Offer {
		/**
		 * The SDK object passed back to startAction when the offer starts.
		 */
		AppObject featuredAppObject;

		public YouMiOffer setFeaturedAppObject(AppObject o) {
			this.featuredAppObject = o;

			return this;
		}
	}
}
