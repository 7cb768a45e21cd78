/*
 * Exercises VcaRewardManager's coin rewards from a running Main. The tests cover the one-time like
 * reward and its on-screen bubble, rewards held while paused, the daily reward, and the newsletter
 * reward, which depends on the pack list. They also cover purchases reported through the billing
 * response handler, backend adjustments that wait for the coin service, and the coin shop rows
 * that ask before paying. start() stops the shared engine helper and empties its queue before each
 * Main is built, so tests that need it start it themselves. Balances are read after settle(), so
 * the VCA thread's writes are included.
 */
package com.ixtenix.talkingfriends.vca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.ixtenix.talkingfriends.DialogsAndInfoTest.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.ResponseHandler;
import com.ixtenix.funnetworks.GridServer;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.GoldCoinsItem;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.talkingfriends.push.GcmIntentService;
import com.ixtenix.tomsmessenger.activity.Preferences;
import com.ixtenix.tomsmessengerfree.R;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoldCoinRewardsTest extends CoinsTestBase {

	VcaRewardManager rewards;
	ViewGroup top;

	@Override
	void start() {
		// engineHelper is static, so its queue outlives a previous Main. Stopping and clearing it
		// gives each start an idle, empty helper.
		MainProxy.engineHelper.stop();
		ReflectionHelpers.<Queue<?>>getField(MainProxy.engineHelper, "queue").clear();
		super.start();
		// The reward manager is held in Main's field named currencyManager.
		rewards = ReflectionHelpers.getField(main, "currencyManager");
		top = main.findViewById(R.id.topLevel);
	}

	void like() {
		// The tests treat event -8 carrying an ActivityResult of request 10 with RESULT_OK as a
		// like, which pays the fbLike pack's 20 coins: 50 + 20 = 70.
		main.getEventBus().fireEventWithData(-8, new ActivityResult(10, Activity.RESULT_OK, null));
		settle();
	}

	@Test
	public void aRewardCreditsOnceAndShowsItsBubble() {
		// Started here because start() leaves it stopped.
		MainProxy.engineHelper.start(main);
		int views = top.getChildCount();
		like();
		assertEquals(70, balance());
		assertTrue(vca.getAccount().isFacebookLikeRewarded());
		assertEquals("the +20 bubble", views + 1, top.getChildCount());

		// A second like leaves the balance at 70, because the account already records the like as
		// rewarded.
		like();
		assertEquals(70, balance());
	}

	@Test
	public void rewardsHeldWhilePausedShowAsOneBubbleOnResume() {
		MainProxy.engineHelper.start(main);
		int views = top.getChildCount();
		// While paused, the coins are credited at once but no view is added. resumeRewards
		// followed by settle adds a single bubble.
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
		// The first call only stores lastDailyGcRewardMs. Backdating that by 19 hours, past the
		// 18-hour gap, lets the next call pay the daily pack's 5 coins, and the call straight
		// after it is inside the gap again, so the balance is 50 + 5 = 55.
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
		// With iapuPacks removed, event -152 with true pays nothing, because the newsletter pack
		// is unknown and the reward waits.
		prefs().edit().remove("iapuPacks").commit();
		packs.load();
		main.getEventBus().fireEventWithData(-152, true);
		assertEquals(50, balance());

		prefs().edit().putString("iapuPacks", "[" + pack("newsletter", 30) + "]").commit();
		packs.load();
		// Once the pack is loaded, the first call pays the 30 once and the second finds nothing
		// pending: 50 + 30 = 80.
		rewards.processPendingRewards();
		rewards.processPendingRewards();
		assertEquals(80, balance());

		// Event -152 with false takes the 30 back, clears the rewarded flag and stores subscribed
		// as "false". Firing it twice still leaves 50, so the debit happens once.
		main.getEventBus().fireEventWithData(-152, false);
		main.getEventBus().fireEventWithData(-152, false);
		assertEquals(50, balance());
		assertFalse(vca.getAccount().isNewsletterRewarded());
		assertEquals("false", prefs().getString("subscribed", null));
	}

	@Test
	public void aPurchaseIsRefusedUnlessTheStoreAnswersAndCreditsItsPackOnce() {
		try {
			// With no billing service, consumePack throws IllegalStateException and the balance
			// stays at 50.
			rewards.consumePack(RewardSource.STACK);
			fail("billing is not available");
		} catch (IllegalStateException expected) {
		}
		settle();
		assertEquals(50, balance());

		// A PURCHASED response for STACK with order-1 credits 100 coins and adds 100 to the total
		// purchased. Reconciling before and after a restart does not pay that order again.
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
			// A gcAdjust of 25 is applied only once the coin service accepts the state. While it
			// answers 500 the balance stays at 50; after the switch to 200 it becomes 75, and the
			// second post carries saveMode=ADJUSTED.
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

	/** Touches the coin shop's row of the pack: its own dialog shows, and it is answered yes. */
	void answerYes(ListView rows, RewardSource pack, int title) {
		// Kept so that assertNotSame can prove the click opened a new dialog rather than leaving
		// an earlier one as the latest.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Only rows whose item holds the given pack are clicked.
			if (((GoldCoinsItem) rows.getAdapter().getItem(i)).getGoldCoinsPack() == pack) rows.getChildAt(i).performClick();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, dialog);
		assertEquals(main.getString(title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void theNewsletterAndPushRowsAskAndAnsweringYesPaysTheirRewardsOnce() throws Exception {
		GridServer grid = new GridServer();
		try {
			// The served grid has a hats shop, a subscription e-mail, subscribed set to false and
			// a pnp URL on the grid server itself.
			JSONObject answer = grid.shop(grid.grid(1), "hats", "cap").put("subscriptionEmail", "news@127.0.0.1")
					.put("subscribed", "false").put("pnp", grid.base + "push/register");
			grid.serve(answer);
			grid.files.put("/push/register", "OK".getBytes());
			// Restarting lets the new Main load the served grid.
			restart();
			GridServer.load(main);
			assertEquals("no push reward before the user agrees", 50, balance());
			Robolectric.buildActivity(Preferences.class).setup(); // the settings shown keep push notices off

			tap(main.findViewById(R.id.wardrobeButton));
			settle();
			((ListView) main.findViewById(R.id.wardrobeCategoryList)).getChildAt(0).findViewById(R.id.wardrobeItemYouHaveGCLine).performClick();
			settle();
			ListView rows = main.findViewById(R.id.wardrobeBuyGCList);
			// The shop offers two reward rows, newsletter and push. Once push has paid, only one
			// remains.
			assertEquals(2, rows.getAdapter().getCount());

			answerYes(rows, RewardSource.SUBSCRIBE_TO_PUSH, R.string.notifications_dialog_title);
			// Registration is handled twice, yet the push reward is paid once: 50 + 25 = 75.
			for (int i = 0; i < 2; i++) { // the push service gives its id, which the app registers on the push server
				Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(
						new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id7"));
				settle();
			}
			assertEquals(75, balance());
			assertEquals(1, rows.getAdapter().getCount());

			answerYes(rows, RewardSource.SUBSCRIBE_TO_NEWSLETTER, R.string.subscribe_dialog_title);
			// Saying yes to the newsletter opens a mailto: intent to the subscription address and
			// pays nothing yet.
			assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mailto:news@127.0.0.1?"));
			// the next grid, downloaded once the device is on WiFi, has the subscription; it pays once
			grid.serve(answer.put("subscribed", "true"));
			GridServer.onWifi();
			// With subscribed true, the first load pays the newsletter's 30 (75 + 30 = 105) and a
			// further restart and load pays nothing more.
			for (int i = 0; i < 2; i++) {
				restart();
				GridServer.load(main);
				assertEquals(105, balance());
			}
		} finally {
			grid.stop();
		}
	}
}
