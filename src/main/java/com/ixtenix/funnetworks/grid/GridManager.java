package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.JsonUtils;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps the grid data of the fun network: downloads the grid, the news and the settings the
 * server sends, stores them and tells the listeners.
 */
public class GridManager {

	public static String logTag = GridManager.class.getSimpleName();

	/** Files the server answer may hold; every other key of the answer is a setting in "prefs". */
	private static final String[] FILES = { "gridData", "grid.addOnList", "grid.addOnListH", "jsonResponse" };

	Activity activity;
	int gridVersion;
	private GridLoader grid;
	private boolean ready;
	private GridListener loadListener;
	private GridReadyListener readyListener;
	private GridChangeListener changeListener;
	private GridStateListener stateListener;

	public GridManager(Activity activity, int gridVersion) {
		this.activity = activity;
		this.gridVersion = gridVersion;
		this.grid = new GridLoader(this);
	}

	/** Loads the grid: downloads it when forced or due, else uses the stored data. */
	public void start(boolean force) {
		grid.startGridLoad(force);
	}

	public GridLoader getGrid() {
		return grid;
	}

	/** True once grid data is stored. */
	public boolean isReady() {
		return ready;
	}

	public GridListener getLoadListener() {
		return loadListener;
	}

	public void setLoadListener(GridListener loadListener) {
		this.loadListener = loadListener;
	}

	public void setReadyListener(GridReadyListener readyListener) {
		this.readyListener = readyListener;
	}

	public void setChangeListener(GridChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setStateListener(GridStateListener stateListener) {
		this.stateListener = stateListener;
	}

	/** The grid (app wall) opened or closed. */
	public void gridStateChanged(boolean appWall) {
		if (stateListener != null) {
			stateListener.onStateChanged(appWall);
		}
	}

	/** Records that the grid was shown, and on which connection, for the WiFi reload rule. */
	public static void markGridShown(Context context) {
		// commit writes synchronously, so both flags are stored before this returns.
		context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("gridShown", true)
				.putBoolean("lastConnectivityWasWifi", FunNetworkUtils.isWifiConnected(context)).commit();
	}

	/** Downloads and stores the grid, the news and the settings; retries on the apps2 host. */
	void reload() throws Exception {
		SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		long last = prefs.getLong("lastGridDownload", 0);
		long newsTs = prefs.getLong("timestamp", 0);
		boolean apps2 = NetworkUrls.isApps2Enabled(activity);
		String text;
		try {
			// On any failure the other host is tried once. The stored host choice flips only if
			// that second try succeeds; otherwise its exception propagates.
			text = JsonUtils.getText(NetworkUrls.buildUrl(last, newsTs, apps2, activity));
		} catch (Exception e) {
			text = JsonUtils.getText(NetworkUrls.buildUrl(last, newsTs, !apps2, activity));
			NetworkUrls.setApps2Enabled(activity, !apps2);
		}
		JSONObject data = new JSONObject(text);
		SharedPreferences.Editor editor = prefs.edit();
		// Listed files are written and removed from the answer, so the settings loop below does
		// not also store them as strings.
		for (String name : FILES) {
			if (data.has(name)) {
				FileOutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE);
				out.write(data.get(name).toString().getBytes("UTF-8"));
				out.close();
				data.remove(name);
			}
		}
		JSONObject news = data.optJSONObject("news");
		// A news item without a timestamp reads as 0 and is skipped while the stored timestamp is
		// 0 or more.
		if (news != null && news.optLong("timestamp") > prefs.getLong("timestamp", 0)) {
			data.remove("news");
			put(editor, news);
			editor.putLong("timestamp", news.getLong("timestamp"));
			editor.putBoolean("shown", false);
			// A failed image download is ignored; the news settings are still committed.
			try {
				FunNetworkUtils.download(activity, new URL(news.getString("imageBigUrl")));
			} catch (Exception e) {
			}
		}
		// Removed here too when the news was absent or not newer, so it never lands as a string
		// setting.
		data.remove("news");
		put(editor, data);
		editor.putLong("lastGridDownload", System.currentTimeMillis());
		editor.putInt("gridDataVersion", gridVersion);
		editor.putBoolean("lastConnectivityWasWifi", FunNetworkUtils.isWifiConnected(activity));
		editor.commit();
		// Runs after commit, so listeners see the new files and settings; passing true also
		// notifies the ready listener.
		load(true);
	}

	/** Takes the stored grid data and tells the listeners on the UI thread. */
	void load(boolean downloaded) {
		// ready depends on the stored file, so data from an earlier run counts too.
		ready = FunNetworkUtils.fileExists(activity, "gridData");
		activity.runOnUiThread(new GridEventTask(downloaded ? readyListener : null, changeListener));
	}

	private static void put(SharedPreferences.Editor editor, JSONObject values) throws Exception {
		for (Iterator<String> keys = values.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = values.get(key);
			// JSON numbers come as Integer or Long by size. Doubles, nested objects, arrays and
			// null are stored as their text.
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else {
				editor.putString(key, value.toString());
			}
		}
	}
}
