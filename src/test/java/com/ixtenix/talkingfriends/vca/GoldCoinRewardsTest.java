package com.ixtenix.talkingfriends.vca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.ResponseHandler;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.tomsmessengerfree.R;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoldCoinRewardsTest extends CoinsTestBase {

	VcaRewardManager rewards;
	ViewGroup top;

	@Override
	void start() {
		MainProxy.engineHelper.stop();
		ReflectionHelpers.<Queue<?>>getField(MainProxy.engineHelper, "queue").clear();
		super.start();
		rewards = ReflectionHelpers.getField(main, "currencyManager");
		top = main.findViewById(R.id.topLevel);
	}

	void like() {
		main.getEventBus().fireEventWithData(-8, new ActivityResult(10, Activity.RESULT_OK, null));
		settle();
	}

	@Test
	public void aRewardCreditsOnceAndShowsItsBubble() {
		MainProxy.engineHelper.start(main);
		int views = top.getChildCount();
		like();
		assertEquals(70, balance());
		assertTrue(vca.getAccount().isFacebookLikeRewarded());
		assertEquals("the +20 bubble", views + 1, top.getChildCount());

		like();
		assertEquals(70, balance());
	}

	@Test
	public void rewardsHeldWhilePausedShowAsOneBubbleOnResume() {
		MainProxy.engineHelper.start(main);
		int views = top.getChildCount();
		rewards.setRewardsPaused(true);
		like();
		assertEquals(70, balance());
		assertEquals(views, top.getChildCount());

		rewards.resumeRewards();
		settle();
		assertEquals(views + 1, top.getChildCount());
	}

	@Test
	public void theDailyRewardComesOnceEvery18Hours() {
		rewards.grantDailyReward();
		assertEquals("the first run only starts the clock", 50, balance());
		prefs().edit().putLong("lastDailyGcRewardMs", System.currentTimeMillis() - 19 * 3600 * 1000L).commit();
		rewards.grantDailyReward();
		rewards.grantDailyReward();
		assertEquals(55, balance());
	}

	@Test
	public void rewardsWaitForThePacksAndAnUnsubscribeTakesTheCoinsBack() {
		IapPackStore packs = ReflectionHelpers.getField(main, "iapPackStore");
		prefs().edit().remove("iapuPacks").commit();
		packs.load();
		main.getEventBus().fireEventWithData(-152, true);
		assertEquals(50, balance());

		prefs().edit().putString("iapuPacks", "[" + pack("newsletter", 30) + "]").commit();
		packs.load();
		rewards.processPendingRewards();
		rewards.processPendingRewards();
		assertEquals(80, balance());

		main.getEventBus().fireEventWithData(-152, false);
		main.getEventBus().fireEventWithData(-152, false);
		assertEquals(50, balance());
		assertFalse(vca.getAccount().isNewsletterRewarded());
		assertEquals("false", prefs().getString("subscribed", null));
	}

	@Test
	public void aPurchaseIsRefusedUnlessTheStoreAnswersAndCreditsItsPackOnce() {
		try {
			rewards.consumePack(RewardSource.STACK);
			fail("billing is not available");
		} catch (IllegalStateException expected) {
		}
		settle();
		assertEquals(50, balance());

		ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, STACK, "order-1", 1000L, null);
		settle();
		assertEquals(150, balance());
		assertEquals(100, vca.getAccount().getTotalPurchased());
		rewards.reconcilePurchases();
		restart();
		rewards.reconcilePurchases();
		assertEquals(150, balance());
	}

	@Test
	public void aBackendAdjustIsCreditedOnceTheCoinServiceTookTheState() throws Exception {
		List<String> posts = new CopyOnWriteArrayList<String>();
		int[] code = { 500 };
		HttpServer server = coinServer(posts, code);
		try {
			prefs().edit().putString("balanceAndStock", "{gcAdjust:25}").commit();
			rewards.checkBackendAdjust();
			settle();
			assertEquals("postponed", 50, balance());
			code[0] = 200;
			rewards.checkBackendAdjust();
			settle();
			assertEquals(75, balance());
			assertTrue(posts.get(1), posts.get(1).contains("saveMode=ADJUSTED"));
		} finally {
			stop(server);
		}
	}
}
