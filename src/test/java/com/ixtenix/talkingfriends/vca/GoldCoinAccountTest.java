/*
 * Checks the gold coin account held by VcaManager: buying and returning add-ons, keeping the
 * balance across a restart, reporting a balance edited in the database, sending state to the coin
 * service until it answers 200, and parsing the pack list. Each test starts from the 50-coin state
 * set up by CoinsTestBase.
 */
package com.ixtenix.talkingfriends.vca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoldCoinAccountTest extends CoinsTestBase {

	@Test
	public void spendingOnAnAddOnDebitsTheBalanceAndKeepsItAcrossARestart() {
		assertEquals(50, balance());
		// canAfford holds at exactly the balance: a price of 50 passes and 51 does not.
		assertTrue(vca.canAfford(addOn("hat", 50)));
		assertFalse(vca.canAfford(addOn("crown", 51)));

		vca.purchaseAddOn(addOn("hat", 30));
		assertEquals(20, balance());
		restart();

		// The database wins over the grid's balanceAndStock (still 50).
		assertEquals(20, balance());
		assertTrue(vca.getAddOnStock().contains("hat"));
		vca.returnAddOn(addOn("hat", 30));
		// Returning the 30-coin hat credits 15, half its price: 20 + 15 = 35.
		assertEquals(35, balance());
		assertFalse(vca.getAddOnStock().contains("hat"));
	}

	@Test
	public void aTamperedAccountIsReportedButStillLoaded() {
		// Crediting 10 makes the stored account hold 60, the text that the SQL below turns into
		// 999.
		vca.creditGc("gift", 10);
		settle();
		VcaSaveStateHelper helper = ReflectionHelpers.getField(vca, "persistence");
		helper.getStore().getWritableDatabase().execSQL("UPDATE state SET value = replace(value, '60', '999') WHERE key = ?",
				new Object[] { "account" });
		restart();

		// The edited balance is loaded as it is. The mismatch only shows as one receipt row,
		// written once the VCA thread has settled.
		assertEquals(999, balance());
		settle();
		helper = ReflectionHelpers.getField(vca, "persistence");
		Cursor receipts = helper.getStore().getReadableDatabase().rawQuery("SELECT * FROM receipt", null);
		assertEquals("the hash report", 1, receipts.getCount());
		receipts.close();
	}

	@Test
	public void theStateGoesToTheCoinServiceUntilItTakesIt() throws Exception {
		final List<String> posts = new CopyOnWriteArrayList<String>();
		final int[] code = { 500 };
		HttpServer server = coinServer(posts, code);
		try {
			vca.purchaseAddOn(addOn("hat", 30));
			// The first save gets a 500 and is kept. After the switch to 200 the next save sends
			// it again and is accepted, and the third has nothing new, so exactly two posts
			// arrive.
			vca.saveState();
			settle();
			code[0] = 200;
			vca.saveState();
			settle();
			vca.saveState();
			settle();
			assertEquals("refused, sent again, nothing new", 2, posts.size());
			// The accepted post carries the balance after the purchase (50 − 30 = 20) and the
			// quoted string addon-p.
			assertTrue(posts.get(1), posts.get(1).contains("gcBalance=20&") && posts.get(1).contains("\"addon-p\""));
		} finally {
			stop(server);
		}
	}

	@Test
	public void theCoinShopListsTheValidPacksInOrder() {
		// Of three packs, only STACK and bag are kept. The one named empty has a coins item with
		// no amount and is dropped, and bag's priceUSD 2.49 is returned in place of '1,99'.
		prefs().edit().putString("iapuPacks", "[" + pack(STACK, 100) + ",{id:'bag',price:'1,99',priceUSD:'2.49',"
				+ "items:[{name:'coins',amount:250}]},{id:'empty',price:'1',items:[{name:'coins'}]}]").commit();
		IapPackStore store = ReflectionHelpers.getField(main, "iapPackStore");
		store.load();
		assertEquals(Arrays.asList(STACK, "bag"), new ArrayList<String>(store.getPacks().keySet()));
		assertEquals("2.49", store.getPrice("bag"));
		assertEquals(Integer.valueOf(250), store.getItemAmount("bag", "coins"));
		assertNull(store.getItemAmount("bag", "gems"));

		// A pack with only an id makes the store not ready.
		prefs().edit().putString("iapuPacks", "[{id:'nameless'}]").commit();
		store.load();
		assertFalse(store.isReady());
	}
}
