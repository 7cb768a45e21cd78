/*
 * Builds the request URLs for the networking service from static settings that the setters fill
 * in: app name, version, device id and three URL roots. Each build method can pass its root
 * through toApps2Host to swap in the alternate host, then appends a shared query of device, locale
 * and CPU details from buildQuery. Call the setters before any build method. An unset field is
 * appended as the text null, and an unset version makes URLEncoder throw. The class also keeps the
 * apps2 preference and the listener that opens wardrobe links.
 */
package com.ixtenix.funnetworks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixtenix.ffmpeg.JFFMPEG;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.funnetworks.util.FunNetworkUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

public class NetworkUrls {

	/**
	 * toApps2Host substitutes this host for APPS_HOST. APPS_HOST is not a substring of it, so
	 * converting a URL twice changes nothing more.
	 */
	private static final String APPS2_HOST = "apps2.company.example";

	private static final String APPS_HOST = "apps.company.example";

	private static final String tag = NetworkUrls.class.getName();

	private static String appId;

	private static String version;

	private static String udid;

	private static String urlBase;

	private static String urlReport;

	private static String urlPrefix;

	private static String appName;

	private static WardrobeLinkListener linkListener;

	private static boolean initialized = false;

	/**
	 * Takes the root from setUrlBase. For example, with apps2 true, a root on APPS_HOST becomes
	 * the same path on APPS2_HOST, followed by the query that carries lastUpdate and newsTs.
	 */
	public static String buildUrl(long lastUpdate, long newsTs, boolean apps2, Context context) {
		StringBuilder url = new StringBuilder();
		url.append(toApps2Host(urlBase, apps2));

		url.append(buildQuery(lastUpdate, newsTs, context));
		return url.toString();
	}

	public static String buildSecondaryUrl(boolean apps2, Context context) {
		StringBuilder url = new StringBuilder();
		url.append(toApps2Host(urlReport, apps2));
		url.append(buildQuery(0, 0, context));
		return url.toString();
	}

	/**
	 * The prefix is not passed through toApps2Host, so it is used exactly as it was set.
	 */
	public static String buildPrefixedUrl(Context context) {
		StringBuilder url = new StringBuilder();
		url.append(urlPrefix).append(buildQuery(0, 0, context));
		return url.toString();
	}

	/**
	 * The action is not written into the URL; it is used only inside the hashed signature together
	 * with the udid.
	 */
	public static String buildReportUrl(boolean apps2, String action) {
		StringBuilder url = new StringBuilder();
		url.append(toApps2Host("http://"+APPS_HOST+"/rest/talkingFriends/v2/report-ia", apps2));

		url.append("/?udid=").append(udid);

		String sig = udid + action + "SIGNATURE_SALT_PLACEHOLDER";
		url.append("&sig=").append(FunNetworkUtils.hash(sig));
		return url.toString();
	}

	public static String buildNewsletterUrl(boolean apps2) {
		StringBuilder url = new StringBuilder();
		url.append(toApps2Host("http://"+APPS_HOST+"/rest/talkingFriends/v2/newsletter/is-subscribed/Android", apps2));

		url.append("/?udid=").append(udid);

		return url.toString();
	}

	/**
	 * Starts with "/?", so the roots it is appended to must not already carry a query string.
	 */
	private static String buildQuery(long lastUpdate, long newsTs, Context context) {
		StringBuilder url = new StringBuilder();

		url.append("/?appname=").append(appName);
		url.append("&model=").append(URLEncoder.encode(Build.MODEL));
		url.append("&sdk=").append(Build.VERSION.SDK);
		// Reports true if a su binary exists at either of the two system paths.
		url.append("&jb=").append(new File("/system/bin/su").exists() || new File("/system/xbin/su").exists());
		url.append("&iapu=").append(false);
		url.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE));
		url.append("&cc=").append(Locale.getDefault().getCountry());
		url.append("&lc=").append(Locale.getDefault().getLanguage());
		url.append("&v=").append(URLEncoder.encode(version));
		url.append("&did=").append(udid);
		url.append("&last_update=").append(lastUpdate);
		url.append("&newsTs=").append(newsTs);
		url.append("&vsg=").append(false);

		// Written as "1" or "0", while the wifi and jb flags are written as "true" or "false".
		url.append("&").append("o7msg=").append(FunNetworkUtils.isO7MsgAvailable(context) ? "1" : "0");
		url.append("&wifi=").append(FunNetworkUtils.isWifiConnected(context));
		// Comma-separated: ABI, core count, CPU family, then only the lowest bit of the CPU
		// feature mask.
		url.append("&cpu=").append(FunNetworkUtils.getCpuAbi()).append(",").append(FunNetworkUtils.getCpuCoreCount()).append(",")
				.append(JFFMPEG.getCPUFamily()).append(",").append(JFFMPEG.getCPUFeatures() & 1);

		return url.toString();
	}

	public static void setAppId(String appId) {
		NetworkUrls.appId = appId;
	}

	public static void setUdid(String udid) {
		NetworkUrls.udid = udid;
	}

	public static String getUdid() {
		return udid;
	}

	public static void setVersion(String version) {
		NetworkUrls.version = version;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppName(String appName) {
		NetworkUrls.appName = appName;
	}

	public static void setUrlBase(String urlBase) {
		NetworkUrls.urlBase = urlBase;
	}

	public static void setUrlReport(String urlReport) {
		NetworkUrls.urlReport = urlReport;
	}

	public static void setUrlPrefix(String urlPrefix) {
		NetworkUrls.urlPrefix = urlPrefix;
	}

	/**
	 * Replaces every occurrence of APPS_HOST in the string. A null url throws only when apps2 is
	 * true.
	 */
	public static String toApps2Host(String url, boolean apps2) {
		if (apps2) {
			return url.replace(APPS_HOST,
					APPS2_HOST);
		}
		return url;
	}

	/**
	 * Uses the shared "prefs" file in mode 0 (private); returns false until setApps2Enabled has
	 * stored a value.
	 */
	public static boolean isApps2Enabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
		return prefs.getBoolean("apps2", false);
	}

	public static void setApps2Enabled(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
		// commit writes synchronously, so a following isApps2Enabled sees the new value.
		prefs.edit().putBoolean("apps2", enable).commit();
	}

	public static String getHostName(Context context) {
		if (isApps2Enabled(context)) {
			return APPS_HOST.replace(APPS_HOST, APPS2_HOST);
		}
			
		return APPS_HOST;
	}

	public static void canActivate() {
		initialized = false;
	}

	public static void setLinkListener(WardrobeLinkListener wardrobeListener) {
		linkListener = wardrobeListener;
	}

	/**
	 * Without a registered listener the link is dropped and only an error is logged.
	 */
	public static void openWardrobeLink(String redirectUrl) {
		if (linkListener == null) {
			AppLog.logError("No interface set to open link in wardrobe!");
		} else {
			linkListener.onLink(redirectUrl);
		}
	}
}
