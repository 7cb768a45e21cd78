/*
 * Collects static helpers that the fun-network code calls from many places; many public methods
 * are thin aliases that forward to one implementation. Images fetched by URL go through one disk
 * cache: download writes a temp file and renames it to a name derived from the URL's SHA-1,
 * getCachedImage reads that file back, and downloadImage and the bitmap and drawable loaders chain
 * these, passing null through at each step. Private files are read as UTF-8 text and can be parsed
 * with Gson, and package checks ask the PackageManager.
 */
package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.ixtenix.ui.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.springframework.util.Assert;
import org.springframework.util.FileCopyUtils;

/**
 * Static helpers: thread checks, units, private files, the URL image cache, connectivity and
 * installed packages.
 */
public final class FunNetworkUtils
{
	private FunNetworkUtils() {}

	// --- threads: checkThread and its aliases log off-UI-thread calls, assertUiThread throws

	public static void checkThread() { if (Looper.myLooper() != Looper.getMainLooper()) AppLog.logErrorWithStack("Not on the UI thread: " + Thread.currentThread().getName()); }

	public static void init() { checkThread(); }

	public static void checkState() { checkThread(); }

	/**
	 * Spring's Assert.state throws IllegalStateException with this message off the main looper,
	 * where checkThread only logs.
	 */
	public static void assertUiThread() { Assert.state(Looper.myLooper() == Looper.getMainLooper(), "Must be called on the UI thread"); }

	// Lets the calling thread use the network (the login flow talks to the server on it).
	public static void prepare() { StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build()); }

	// --- units

	public static int dpToPx(Context context, int dp) { return Math.round(dp * context.getResources().getDisplayMetrics().density); }

	/**
	 * Same rounding as dpToPx: at density 1.5, 3 dp gives 4.5, which rounds to 5 px.
	 */
	public static int dipToPixels(Context context, int dp) { return dpToPx(context, dp); }

	// --- device

	public static boolean isNetworkAvailable(Context context) { return SystemUtils.isNetworkAvailable(context); }

	public static boolean isConnected(Context context) { return SystemUtils.isNetworkAvailable(context); }

	public static boolean isWifiConnected(Context context)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// All three must hold: no active network gives null and false, and an active mobile
		// network or a Wi-Fi network that is not yet connected also gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	// The o7msg redirect and MMS sharing both need a phone that can send messages.
	public static boolean isMessagingEnabled(Context context) { return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY); }

	public static boolean isO7MsgAvailable(Context context) { return isMessagingEnabled(context); }

	public static boolean canSendMms(Context context) { return isMessagingEnabled(context); }

	public static String getCpuAbi() { return Build.CPU_ABI; }

	public static int getCpuCoreCount()
	{
		// Only names that are cpu followed by digits count, so cpu0 to cpu3 give 4.
		File[] cpus = new File("/sys/devices/system/cpu").listFiles(new FileFilter() {
			public boolean accept(File f) { return f.getName().matches("cpu[0-9]+"); }
		});
		// When the directory can't be listed or holds no match, the runtime's processor count is
		// used.
		return cpus != null && cpus.length > 0 ? cpus.length : Runtime.getRuntime().availableProcessors();
	}

	public static void hideKeyboard(Activity activity, View view)
	{
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// --- packages and grid

	public static boolean isAppInstalled(Context context, String packageName)
	{
		// Null or empty names are refused before the PackageManager is asked.
		if (packageName == null || packageName.length() == 0)
			return false;
		try
		{
			// Only whether the lookup succeeds matters; flags 0 request no extra details, and
			// NameNotFoundException means not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	// friendIds holds every friend id listed in the grid data.
	public static boolean isFriendInstalled(Context context, String friendId, Set<String> friendIds) { return friendIds.contains(friendId) && isAppInstalled(context, friendId); }

	// The paid package name, or with free set the free one: "a.bfree" <-> "a.b".
	public static String otherPackageName(String packageName, boolean free)
	{
		// Strips a trailing four-letter free first, so the suffix is never doubled:
		// otherPackageName("a.bfree", true) stays "a.bfree".
		String paid = packageName.endsWith("free") ? packageName.substring(0, packageName.length() - 4) : packageName;
		return free ? paid + "free" : paid;
	}

	// An app started from another app's grid carries "disableGrid" and shows no grid of its own.
	public static boolean canShowGrid(Activity activity, String gridData) { return gridData != null && !activity.getIntent().hasExtra("disableGrid"); }

	// Comma-separated friend ids of the grid data that are installed; "" without data.
	public static String buildInventoryParams(Context context, String gridData)
	{
		// LinkedHashSet keeps ids in the order they are first met and drops repeats, so an app
		// listed in two groups appears once.
		Set<String> ids = new LinkedHashSet<String>();
		try
		{
			// gridData is a JSON array of groups; any exception ends the scan, and the ids found
			// so far are still joined, so unparseable data gives "".
			JSONArray groups = new JSONArray(gridData);
			for (int i = 0; i < groups.length(); i++)
			{
				JSONArray items = JsonUtils.getJsonArray(groups.getJSONObject(i), "appGroupItems");
				// Items without friendId get "" from optString, which isAppInstalled rejects, so
				// getString runs only for ids that are present.
				for (int j = 0; j < items.length(); j++)
					if (isAppInstalled(context, items.getJSONObject(j).optString("friendId")))
						ids.add(items.getJSONObject(j).getString("friendId"));
			}
		}
		catch (Exception e) {}
		// Installed ids x and y give "x,y".
		return TextUtils.join(",", ids);
	}

	// --- private files (UTF-8); null when the file is absent

	public static String readFile(Context context, String name) throws IOException
	{
		// Checked first, so an absent file yields null instead of the FileNotFoundException that
		// openFileInput would throw.
		if (!fileExists(context, name))
			return null;
		return FileCopyUtils.copyToString(new InputStreamReader(context.openFileInput(name), "UTF-8"));
	}

	public static String readString(Context context, String name) throws IOException { return readFile(context, name); }

	public static String readAsset(Context context, String name) throws IOException { return readFile(context, name); }

	/**
	 * Looks in the app's private files directory, the same place openFileInput reads.
	 */
	public static boolean fileExists(Context context, String name) { return context.getFileStreamPath(name).exists(); }

	public static void deleteFile(Context context, String name) { context.deleteFile(name); }

	public static <T> T loadObject(Context context, String name, Class<T> type) throws IOException
	{
		String json = readFile(context, name);
		// An absent file gives null without parsing; otherwise Gson maps the JSON onto the given
		// class.
		return json == null ? null : new Gson().fromJson(json, type);
	}

	public static <T> T loadJson(Context context, String name, Class<T> type) throws IOException { return loadObject(context, name, type); }

	// --- hashes

	public static String sha1Hex(String text) { return SystemUtils.sha1Hex(text); }

	public static String hash(String text) { return SystemUtils.sha1Hex(text); }

	// --- URL cache: one file per URL in the cache dir; a null URL is never cached

	private static File cacheFile(Context context, URL url) { return new File(context.getCacheDir(), "url-" + sha1Hex(url.toString())); }

	/**
	 * A null URL short-circuits to false, so every cache reader below also yields nothing for it.
	 */
	public static boolean isImageCached(Context context, URL url) { return url != null && cacheFile(context, url).exists(); }

	public static boolean isDownloaded(Context context, URL url) { return isImageCached(context, url); }

	public static void download(Context context, URL url)
	{
		if (url == null)
			return;
		File tmp = null;
		try
		{
			URLConnection connection = url.openConnection();
			// Connecting and reading each wait at most 10 seconds before failing.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Writing to a temp file and then renaming it means the url- name appears only once a
			// body has been fully copied, so isImageCached never sees a partial file.
			tmp = File.createTempFile("url-", ".tmp", context.getCacheDir());
			FileCopyUtils.copy(connection.getInputStream(), new FileOutputStream(tmp));
			// A failed rename becomes an IOException so that the same cleanup runs.
			if (!tmp.renameTo(cacheFile(context, url)))
				throw new IOException("Cannot store " + tmp);
		}
		catch (IOException e)
		{
			// Failures delete the temp file and are only logged; callers notice them when the
			// cache file is still missing.
			if (tmp != null)
				tmp.delete();
			AppLog.logWarning("Cannot download " + url + ": " + e);
		}
	}

	public static byte[] getCachedImage(Context context, URL url)
	{
		if (!isImageCached(context, url))
			return null;
		try
		{
			return FileCopyUtils.copyToByteArray(cacheFile(context, url));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static byte[] downloadImage(Context context, URL url)
	{
		// Downloads only on a cache miss; a failed download leaves the miss, so getCachedImage
		// then returns null.
		if (!isImageCached(context, url))
			download(context, url);
		return getCachedImage(context, url);
	}

	/**
	 * Null bytes pass through as null, and BitmapFactory also returns null for bytes it can't
	 * decode.
	 */
	private static Bitmap decode(byte[] data) { return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length); }

	private static BitmapDrawable toDrawable(Context context, Bitmap bitmap) { return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap); }

	/**
	 * Reads the cache only and never downloads, unlike loadBitmap and loadDrawable.
	 */
	public static BitmapDrawable getCachedDrawable(Context context, URL url) { return toDrawable(context, decode(getCachedImage(context, url))); }

	public static Drawable getDrawable(Context context, URL url) { return getCachedDrawable(context, url); }

	/**
	 * On a cache miss this downloads on the calling thread before decoding.
	 */
	public static Bitmap loadBitmap(Context context, URL url) { return decode(downloadImage(context, url)); }

	public static Bitmap getBitmap(Context context, URL url) { return loadBitmap(context, url); }

	/**
	 * Wraps the bitmap with the context's resources so that the drawable scales for the screen
	 * density.
	 */
	public static BitmapDrawable loadDrawable(Context context, URL url) { return toDrawable(context, loadBitmap(context, url)); }
}
