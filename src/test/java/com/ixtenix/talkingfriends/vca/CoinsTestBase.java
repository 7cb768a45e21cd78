/*
 * Common setup for the coin tests. Before each test it resets the shared EventBus and the static
 * purchase history. It also seeds "prefs" with local download URLs, four packs (daily 5, fbLike
 * 20, newsletter 30, stack 100) and a 50-coin balance, then starts Main and keeps its VcaManager.
 * Subclasses call settle() to drain the VCA persistence thread and the main looper. They call
 * restart() to destroy Main and build a new one on the same stored state, and coinServer()/stop()
 * to run a local save-state endpoint whose response code can change mid-test.
 */
package com.ixtenix.talkingfriends.vca;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.billing.PurchaseDatabase;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.tomsmessenger.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts Main with a grid that gives 50 coins and four packs; the store and coin servers are local. */
abstract class CoinsTestBase {

	/**
	 * The product id of the 100-coin pack, also used as the pack id in iapuPacks.
	 */
	static final String STACK = "com.ixtenix.tomsmessengerfree.goldcoins.stack";

	ActivityController<Main> controller;
	Main main;
	VcaManager vca;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	static String pack(String id, int coins) {
		return "{id:'" + id + "',price:'0.99',items:[{name:'coins',amount:" + coins + "}]}";
	}

	static AddOn addOn(String id, int price) {
		return new AddOn(id, "a", "a", 0, null, null, "", "i", "i", null, 0, "p", "p", "p", "t", price, 50, 0, null,
				"tom", null, null, null);
	}

	@Before
	public void setUp() {
		// Both are static, so without this, listeners and purchase history from an earlier test
		// would carry into this one.
		ReflectionHelpers.setStaticField(EventBus.class, "sharedInstance", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(PurchaseDatabase.class, "history")).clear();
		// Port 1 on the local host, so asset downloads never leave the machine.
		prefs().edit().putString("dlBaseUrl", "http://127.0.0.1:1/").putString("assetsURLPrefix", "http://127.0.0.1:1/")
				.putString("iapuPacks", "[" + pack("daily", 5) + "," + pack("fbLike", 20) + "," + pack("newsletter", 30)
						+ "," + pack(STACK, 100) + "]")
				.putString("balanceAndStock", "{gcBalance:50,gcTotalPurchased:0,fbLikeRewarded:false,"
						+ "newsletterRewarded:false,pushRewarded:false,addOnStock:[]}")
				.commit();
		start();
	}

	void start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		vca = main.getVcaManager();
	}

	/** Lets the VCA thread finish its writes and the UI thread run what it was given. */
	void settle() {
		// The looper behind the persistence helper's handler, which is the VCA thread.
		Looper vcaLooper = ReflectionHelpers.<VcaSaveStateHelper>getField(vca, "persistence").handler.getLooper();
		// The VCA looper is idled both before and after the main looper, so writes it posts to the
		// UI and work the UI then queues back to it are both drained.
		shadowOf(vcaLooper).idle();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(vcaLooper).idle();
	}

	void restart() {
		settle();
		// The full lifecycle runs before a new Main is built, and the EventBus singleton is
		// cleared again for the same reason as in setUp.
		controller.pause().stop().destroy();
		ReflectionHelpers.setStaticField(EventBus.class, "sharedInstance", null);
		start();
	}

	/** A coin service on this machine: notes each request, answers with code[0]. */
	static HttpServer coinServer(final List<String> posts, final int[] code) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The body is read whole so that each post's form fields can be checked later.
			posts.add(x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// -1 sends no body. The status is read from code[0] at request time, so a test can
			// switch it between calls.
			x.sendResponseHeaders(code[0], -1);
			x.close();
		});
		server.start();
		// Published as vca.saveStateUrl until stop() clears it.
		System.setProperty("vca.saveStateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/save-state-v2/");
		return server;
	}

	static void stop(HttpServer server) {
		server.stop(0);
		System.clearProperty("vca.saveStateUrl");
	}

	int balance() {
		return vca.getAccount().getBalance();
	}
}
