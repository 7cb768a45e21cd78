/*
 * Reads IAP pack definitions from a JSON array stored under the iapuPacks key of the prefs shared
 * preferences, keeping them in insertion-ordered maps keyed by pack id and by item name. load must
 * succeed before getPrice or getItemAmount are called; both throw IllegalStateException while
 * packs is null, and isReady tells whether load has succeeded. Malformed items and packs are
 * logged and skipped, packs left with no items are dropped, and a result with no packs counts as
 * not loaded.
 */
package com.ixtenix.talkingfriends.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtenix.funnetworks.util.JsonUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.Assert;

/**
 * Store for Iaps.
 *
 */
public class IapPackStore {

	private static final String TAG = IapPackStore.class.getName();

	private Map<String, IapPack> packs;

	private final Context context;

	public IapPackStore(final Context context) {
		this.context = context;

		Assert.notNull(context, "context must not be null");
	}

	/**
	 * Exceptions are only logged, which leaves packs as it was; when no data is stored, packs
	 * becomes null.
	 */
	public final void load() {
		try {
			packs = parsePacks();
		} catch (Exception e) {
			Log.e(TAG, "Cannot unmarshall IAP packs", e);
		}
	}

	private Map<String, IapPack> parsePacks() throws JSONException {
		Map<String, IapPack> ret = null;

		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		String data = prefs.getString("iapuPacks", null);

		if (data != null) {
			JSONArray jPacks = new JSONArray(data);
			ret = new LinkedHashMap<String, IapPack>();

			for (int i = 0; i < jPacks.length(); i++) {
				try {
					JSONObject jPack = jPacks.getJSONObject(i);
					String packId = jPack.getString("id");
					String price = jPack.getString("price");
					// The stored price is the priceUSD field when present, otherwise price.
					String priceUSD = jPack.has("priceUSD") ?  jPack.getString("priceUSD") : price;
					JSONArray jItems = JsonUtils.getJsonArray(jPack, "items");
					Map<String, IapPackItem> items = new LinkedHashMap<String, IapPackItem>(jItems.length());

					for (int j = 0; j < jItems.length(); j++) {
						try {
							JSONObject jItem = jItems.getJSONObject(j);
							String itemName = jItem.getString("name");
							int amount = jItem.getInt("amount");
							IapPackItem item = new IapPackItem(itemName, amount);
							items.put(itemName, item);
						} catch (Exception e) {
							Log.e(TAG, "Cannot unmarshall IAP pack " + packId + " item #" + j, e);
						}
					}

					if (items.isEmpty()) {
						Log.w(TAG, "IAP pack " + packId + " has no items");
					} else {
						IapPack pack = new IapPack(packId, items, priceUSD);
						ret.put(packId, pack);
					}
				} catch (Exception e) {
					Log.e(TAG, "Cannot unmarshall IAP pack #" + i, e);
				}
			}

			// An array that yields no valid pack becomes null, so isReady stays false.
			if (ret.isEmpty()) {
				Log.w(TAG, "No valid IAP packs found");
				ret = null;
			}
		}

		return ret;
	}

	/**
	 * Gets the price for IAP pack.
	 *
	 * @param packId ID of pack
	 * @return price or {@code null}
	 */
	public final String getPrice(final String packId) {
		Assert.state(packs != null, "Not ready");
		IapPack pack = packs.get(packId);
		return pack == null ? null : pack.getPrice();
	}

	/**
	 * Gets the amount of specific pack item.
	 *
	 * @param packId ID of pack
	 * @param itemName name of the item
	 * @return amount or {@code null}
	 */
	public final Integer getItemAmount(final String packId, final String itemName) {
		Assert.state(packs != null, "Not ready");
		IapPack pack = packs.get(packId);
		if (pack == null) {
			return null;
		}
		Assert.state(packs != null, "Not ready");
		IapPackItem item = pack.getItemMap().get(itemName);
		// The int amount is boxed; an unknown pack or item gives null.
		return item == null ? null : item.getAmount();
	}

	public final boolean isReady() {
		return packs != null;
	}

	public final Map<String, IapPack> getPacks() {
		// A read-only view of the live map, or null before a successful load.
		return packs == null ? null : Collections.unmodifiableMap(packs);
	}
}
