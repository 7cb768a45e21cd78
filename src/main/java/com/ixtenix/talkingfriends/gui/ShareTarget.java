/*
 * Turns share-target specs of the form KEY or KEY:package into targets that group packages by key,
 * and matches them against installed apps. loadShareTargets reads the spec list as a JSON string
 * array from the androidImageShare preference, falling back to the built-in image defaults.
 * matchInstalledTargets then builds an insertion-ordered map from each key to the first installed
 * app it finds, or to null for a bare key. Spec order therefore decides both which package wins
 * within a key and the order of keys in the result.
 */
package com.ixtenix.talkingfriends.gui;

import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.ixtenix.funnetworks.util.AppLog;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public final class ShareTarget {
	
	/**
	 * Default image-share specs; a bare KEY adds a null package, which lets that key match without
	 * any particular app installed.
	 */
	private static final String[]	defaultSpecs	={
		"GALLERY",
		"GMAIL:com.google.android.gm",
		"MAIL:com.android.email",
		"MAIL:com.htc.android.mail",
		"MAIL:com.amazon.email",
		"MAIL:com.motorola.blur.email",
		
		"FB:com.facebook.katana",
		"FB:com.htc.socialnetwork.facebook",
		
		"TW:com.twitter.android",

		"GPLUS:com.google.android.apps.plus",
		
		"WA:com.whatsapp",
		
		"KT:com.kakao.talk",
		"CYW:com.btb.minihompy",
		"SW:com.sina.weibo",
		"TC:com.tencent.WBlog",
		"RR:com.renren.mobile.android",
		"QZ:com.qzone",

		"MMS:com.android.mms",
		"MMS:com.sonyericsson.conversations",
		"MMS:com.motorola.blur.conversations",
		"MMS:com.motorola.messaging",
		"MMS:com.sec.android.mms.kor",
		"MMS:com.sec.mms",
		"MMS",
	};
	

	private static final String[]	defaultVideoSpecs	={
		"GALLERY",
		"GMAIL:com.google.android.gm",
		"MAIL:com.android.email",
		"MAIL:com.htc.android.mail",
		"MAIL:com.amazon.email",
		"MAIL:com.motorola.blur.email",
		
		"FB",
		"YT",
		
		"GPLUS:com.google.android.apps.plus",

		"KT:com.kakao.talk",
		"YK:com.youku.phone",
		"TW:com.seesmic.pro",
		"TW:com.seesmic",
		"TW:com.twidroid",
		"TW:jp.r246.twicca",
		"TW:com.twitvid.android",
		
		"WA:com.whatsapp",

		"MMS:com.android.mms",
		"MMS:com.sonyericsson.conversations",
		"MMS:com.motorola.blur.conversations",
		"MMS:com.motorola.messaging",
		"MMS:com.sec.android.mms.kor",
		"MMS",

		"RINGTONE"
		
	};
	
	private static final String[]	defaultMoreAppsSpecs	={
			"GMAIL:com.google.android.gm",
			"MAIL:com.android.email",
			"MAIL:com.htc.android.mail",
			"MAIL:com.amazon.email",
			"MAIL:com.motorola.blur.email",
			
			"FB",
			
			"TW:com.twitter.android",
			"TW:com.seesmic.pro",
			"TW:com.seesmic",
			"TW:com.twidroid",
			"TW:jp.r246.twicca",
			"TW:com.twitvid.android",
			
			"GPLUS:com.google.android.apps.plus",
			
			"KT:com.kakao.talk",

			"CYW:com.btb.minihompy",
			"RR:com.renren.mobile.android",
			"WA:com.whatsapp",
	};
	

	private String key;

	/**
	 * Candidate packages in spec order; a null entry stands for a bare spec.
	 */
	private LinkedList<String> packages;

	private ShareTarget(final String key) {
		this(key, new LinkedList<String>());
	}
	
	private ShareTarget(final String key, final LinkedList<String> packages) {
		this.key = key;
		this.packages = packages;
	}
	
	/**
	 * Splits each spec on colons: one token gives a null package, two give KEY and package, and
	 * anything else is skipped, so "A:b:c" is dropped. Keys group case-insensitively, and the
	 * shared target is appended again for each spec, so the list holds one entry per accepted
	 * spec.
	 */
	private static LinkedList<ShareTarget> parseSpecs(final String[] specs) {

		LinkedList<ShareTarget> targets = new LinkedList<ShareTarget>();
		
		for (String spec : specs) {
			
			String[] tokens = spec.split(":");
			String pkg = null;
			
			if (tokens.length == 2) {
				pkg = tokens[1];
			} else if (tokens.length != 1) {
				continue;
			}
			
			String key = tokens[0];
			
			ShareTarget search = null;
			for (ShareTarget st : targets) {
				if (st.key.equalsIgnoreCase(key)) {
					search = st;
					break;
				}
			}
			
			if (search == null) {
				search = new ShareTarget(key);
			}
			
			search.packages.add(pkg);
			targets.add(search);
			
		}
		
		
		return targets;
	}
	
	
	public static LinkedList<ShareTarget> loadShareTargets(final SharedPreferences prefs) {
		return loadShareTargetsOrDefault(prefs, "androidImageShare", defaultSpecs);
	}

	/**
	 * A missing preference makes Gson return null, which selects the defaults. Malformed JSON is
	 * caught, logged and also yields the defaults, while a stored empty array yields an empty
	 * target list.
	 */
	private static LinkedList<ShareTarget> loadShareTargetsOrDefault(SharedPreferences prefs, String prefName, String[] defaultSpecs) {
		
		LinkedList<ShareTarget> targets = null;
		
		try {
			String json = prefs.getString(prefName, null);
			
			String[] specs = new Gson().fromJson(json, String[].class);

			if (specs == null) {
				targets = parseSpecs(defaultSpecs);
			} else {
				targets = parseSpecs(specs);
			}
			
		} catch (Exception e) {
			AppLog.logError(e.getMessage());
			targets = parseSpecs(defaultSpecs);
		}
		
		return targets;
	}
	
	/**
	 * Example with the defaults: MMS packages are tried in spec order against every app, and the
	 * first one installed wins. If none is installed, the trailing bare MMS entry maps MMS to
	 * null. A key with no match at all is left out of the map.
	 */
	public static LinkedHashMap<String,ResolveInfo>	matchInstalledTargets(final LinkedList<ShareTarget> targets,
																					final List<ResolveInfo> availableApps) {
		LinkedHashMap<String,ResolveInfo> matches = new LinkedHashMap<String,ResolveInfo>();
		LinkedList<String> keys = new LinkedList<String>();
		
		nextTarget:
		for (ShareTarget i : targets) {
			
			// Skips the repeated entries that parseSpecs produces for grouped keys, and skips null
			// or empty keys; the repeat check is case-sensitive.
			if (keys.contains(i.key) || (i.key == null || i.key.equals(""))) {
				continue;
			}
			
			for (String pkg : i.packages) {
				
				for (ResolveInfo ai : availableApps) {
					// A null package claims the key with a null value, but only from inside the
					// app loop, so an empty availableApps list matches nothing at all.
					if (pkg == null) {
						matches.put(i.key, null);
						keys.add(i.key);
						continue nextTarget;
					}
					if (pkg.equalsIgnoreCase(ai.activityInfo.packageName)) {
						matches.put(i.key, ai);
						keys.add(i.key);
						continue nextTarget;
					}
				}

			}
			
		}
				
		return matches;
	}

}
