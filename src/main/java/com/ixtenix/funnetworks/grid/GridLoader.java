package com.ixtenix.funnetworks.grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.JsonUtils;
import com.ixtenix.tomsmessengerfree.R;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the grid data and decides when it will be updated.
 */
public final class GridLoader {
	protected GridUpdateThread task;
	private SharedPreferences prefs;
	protected GridManager host;
	boolean loaded = false;

	/**
	 * Returns the constructed object and, if the grid data version has changed,
	 * removes all previously downloaded grid data.
	 */
	public GridLoader(GridManager host) {
		this.host = host;

		// All grid state and timestamps live in the private "prefs" file shared with the rest of
		// the app.
		this.prefs = host.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		// remove all downloaded grid stuff if the version changed
		if (FunNetworkUtils.fileExists(host.activity, "gridData") && (prefs.getInt("gridDataVersion", 1) != host.gridVersion)) {
			// Cached grid data, download timestamps and addon shop lists are cleared together so
			// that the next load refetches everything in the new format.
			SharedPreferences.Editor editor = prefs.edit();
			if (prefs.contains("lastCheckOfGrid")) {
				editor.remove("lastCheckOfGrid");
			}
			if (prefs.contains("lastGridDownload")) {
				editor.remove("lastGridDownload");
			}
			if (prefs.contains("lastCheckOfNews")) {
				editor.remove("lastCheckOfNews");
			}
			if (prefs.contains("pnp")) {
				editor.remove("pnp");
			}
			// addon shop stuff:
			if (prefs.contains("iapuPacks")) {
				editor.remove("iapuPacks");
			}
			if (prefs.contains("iapuPacksH")) {
				editor.remove("iapuPacksH");
			}
			if (prefs.contains("dlBaseUrl")) {
				editor.remove("dlBaseUrl");
			}
			if (prefs.contains("addonLimit")) {
				editor.remove("addonLimit");
			}
			if (prefs.contains("addonWithdrawnList")) {
				editor.remove("addonWithdrawnList");
			}
			if (prefs.contains("additionalBackgrounds")) {
				editor.remove("additionalBackgrounds");
			}
			if (prefs.contains("balanceAndStock")) {
				editor.remove("balanceAndStock");
			}
			if (prefs.contains("grid.addOnCategoryList")) {
				editor.remove("grid.addOnCategoryList");
			}
			if (prefs.contains("storeInventory.showCategories")) {
				editor.remove("storeInventory.showCategories");
			}

			// Committed before the files are deleted, so no stale timestamp can suppress the
			// download that the missing files now require.
			editor.commit();

			FunNetworkUtils.deleteFile(host.activity, "gridData");
			FunNetworkUtils.deleteFile(host.activity, "grid.addOnList");
			FunNetworkUtils.deleteFile(host.activity, "grid.addOnListH");
		}
	}

	/**
	 * Loads the grid button icon from the stored grid data and sets it on the
	 * grid button in the GUI thread.
	 */
	public final void loadButtonIcon() {
		try {
			// Stays null unless an entry whose friendId equals this package name is found, and the
			// last such match wins.
			String buttonPath = null;

			String data = null;
			try {
				// A missing or unreadable file leaves data null, and then nothing is shown.
				data = FunNetworkUtils.readFile(host.activity, "gridData");
			} catch (IOException e) {
			}
			if (data != null) {
				JSONArray tmp1 = new JSONArray(data);
				if (tmp1.length() != 0) {

					for (int i = 0; i < tmp1.length(); i++) {
						// A group without appGroupItems, or an item without friendId, is skipped
						// rather than aborting the search.
						try {
							JSONArray tmp2;
							tmp2 = JsonUtils.getJsonArray(tmp1.getJSONObject(i), "appGroupItems");
							for (int j = 0; j < tmp2.length(); j++) {
								try {
									JSONObject tmp3 = tmp2.getJSONObject(j);
									String friendId = tmp3.getString("friendId");
									if (host.activity.getPackageName().equals(friendId)) {
										buttonPath = tmp3.getString("gridButtonUrl");
									}
								} catch (Exception e1) {
								}
							}
						} catch (Exception e2) {
						}
					}

					if (buttonPath == null) {
						// Falls back to the first item of the first group. If that lookup throws,
						// the outer catch only logs and no icon is set.
						buttonPath = JsonUtils.getJsonArray(tmp1.getJSONObject(0), "appGroupItems").getJSONObject(0).getString("gridButtonUrl");
					}

					// The higher resolution variant is requested, for example ".../icon60.png"
					// becomes ".../icon120.png".
					buttonPath = buttonPath.replace("60.png", "120.png");

					URL buttonUrl = new URL(buttonPath);
					BitmapDrawable icon = FunNetworkUtils.loadDrawable(host.activity, buttonUrl);

					if (icon != null) {
						ImageView gridButtonImageView = (ImageView) host.activity.findViewById(R.id.gridButton);
						// Views may only be touched on the UI thread, so the setter is posted
						// there instead of running on this worker thread.
						host.activity.runOnUiThread(new ButtonIconSetter(this, gridButtonImageView, icon));
					}
				}
			}
		} catch (Exception e) {
			Log.w(GridManager.logTag, e.getMessage(), e);
		}
	}

	/**
	 * Starts the grid update thread, when no update is running currently.
	 * The thread downloads new grid data if the download is forced, if 24 hours
	 * have passed since the last download, or if the grid was shown and the
	 * device is now on WiFi while the last connectivity was not WiFi.
	 * 
	 * @param forceDownload if true, we force the download to be done
	 */
	public final synchronized void startGridLoad(boolean forceDownload) {
		// Only one update thread exists at a time, and the method is synchronized so that two
		// callers cannot both see null.
		if (task == null) {
			// 0 when no download has happened yet, so the 24 hour check always passes the first
			// time.
			long lastGridDownload = prefs.getLong("lastGridDownload", 0);
			boolean lastConnectivityWasWifi = prefs.getBoolean("lastConnectivityWasWifi", true);
			// The WiFi trigger fires only after the grid was shown, and only when the last
			// recorded connectivity was not WiFi but WiFi is connected now.
			boolean linkToWifi = prefs.getBoolean("gridShown", true) && !lastConnectivityWasWifi && FunNetworkUtils.isWifiConnected(host.activity);
			// We need to load grid data only if it is necessary to do so i.e.:
			//  1) we force the download by parameter forceDownload, or
			//  2) enough time (24 hours) has passed since last download,
			//     (within that time internal data should be OK), or
			//  3) the connection has switched to WiFi
			if ((System.currentTimeMillis() - lastGridDownload < 24 * 60 * 60 * 1000) && (!forceDownload) && (!linkToWifi)) {
				// it is still too early to load new grid info and we don't force the update
				task = new GridUpdateThread(this, false);
			} else {
				// load new grid info
				task = new GridUpdateThread(this, true);
			}
			task.start();
		}
	}

	/**
	 * @return true once the grid button icon has been set, false otherwise.
	 */
	public final boolean isLoaded() {
		return loaded;
	}
}
