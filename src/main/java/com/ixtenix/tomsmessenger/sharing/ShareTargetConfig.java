/*
 * Turns lists of LABEL:package strings into share target configs and matches them against
 * installed apps. Entries come from a JSON string array in SharedPreferences under
 * androidVideoSend or androidVideoShare, falling back to the built-in arrays when the key is
 * missing or cannot be parsed. parseTargets groups packages under their label, and mapTargets
 * picks, per label in list order, the first of its packages that is installed.
 */
package com.ixtenix.tomsmessenger.sharing;

import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.ixtenix.funnetworks.util.AppLog;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public final class ShareTargetConfig {

    /**
     * Order matters: labels keep their first-seen order and a label's packages are tried in this
     * order, so for MSG com.android.mms wins over later messaging apps when several are installed.
     */
    private static final String[] SEND_TARGETS = new String[]{"MSG:com.android.mms",
            "MSG:com.sec.android.mms.kor", "MSG:com.sec.mms", "MSG:com.sonyericsson.conversations",
            "MSG:com.motorola.blur.conversations", "MSG:com.motorola.messaging",
            "GMAIL:com.google.android.gm", "MAIL:com.android.email", "MAIL:com.htc.android.mail",
            "MAIL:com.amazon.email", "MAIL:com.motorola.blur.email", "FB:com.facebook.katana",
            "FB:com.htc.socialnetwork.facebook", "KT:com.kakao.talk", "WA:com.whatsapp"};

    private static final String[] SHARE_TARGETS = new String[]{"FB:com.facebook.katana",
        "FB:com.htc.socialnetwork.facebook", "GPLUS:com.google.android.apps.plus",
        "TWVID:com.twitvid.android", "TWVID:com.seesmic.pro", "TWVID:com.seesmic",
        "TWVID:com.twidroid", "TWVID:jp.r246.twicca"};

    private String appName;

    private LinkedList<String> packageNames;

    private ShareTargetConfig(String appName, LinkedList<String> packageNames){
        this.appName = appName;
        this.packageNames = packageNames;
    }

    private ShareTargetConfig(String appName) {
        this(appName, new LinkedList<String>());
    }

    /**
     * An entry like FB:com.facebook.katana adds that package to the FB config, found by
     * case-insensitive label; a bare label, or FB: with nothing after the colon, splits to one
     * part and adds a null package; entries with more than one colon are dropped.
     */
    private static LinkedList<ShareTargetConfig> parseTargets(String[] apps) {
        LinkedList<ShareTargetConfig> targets = new LinkedList<ShareTargetConfig>();

        for (String app : apps) {

            String[] split = app.split(":");

            if (split.length == 2) {
                String packageName = split[1];
                String label = split[0];
                ShareTargetConfig existingTarget = null;

                for (ShareTargetConfig target : targets) {
                    if (target.appName.equalsIgnoreCase(label)) {
                        existingTarget = target;
                        break;
                    }
                }

                if (existingTarget == null) {
                    existingTarget = new ShareTargetConfig(label);
                }

                // The config is appended after every entry, even if already listed, so a label
                // with two packages appears twice as the same object; mapTargets skips it once
                // mapped.
                existingTarget.packageNames.add(packageName);
                targets.add(existingTarget);
            } else if (split.length == 1) {
                String label = split[0];
                ShareTargetConfig existingTarget = null;

                for (ShareTargetConfig target : targets) {
                    if (target.appName.equalsIgnoreCase(label)) {
                        existingTarget = target;
                        break;
                    }
                }

                if (existingTarget == null) {
                    existingTarget = new ShareTargetConfig(label);
                }

                existingTarget.packageNames.add(null);
                targets.add(existingTarget);
            }
        }

        return targets;
    }

    public static LinkedList<ShareTargetConfig> loadSendTargets(SharedPreferences store) {
        return loadTargets(store, "androidVideoSend", SEND_TARGETS);
    }

    public static LinkedList<ShareTargetConfig> loadShareTargets(SharedPreferences store) {
        return loadTargets(store, "androidVideoShare", SHARE_TARGETS);
    }

    private static LinkedList<ShareTargetConfig> loadTargets(SharedPreferences store, String key, String[] defaultApps) {
        LinkedList<ShareTargetConfig> targets = null;
        try {
            String json = store.getString(key, null);
            Gson gson = new Gson();
            // A missing key gives a null json, which Gson turns into null and so the defaults;
            // malformed JSON throws and is handled below.
            String[] targetApps = gson.fromJson(json, String[].class);
            if (targetApps == null) {
                targets = parseTargets(defaultApps);
            } else {
                targets = parseTargets(targetApps);
            }
        } catch (Exception e) {
            // Any failure is logged and the defaults are parsed, so the result is never null.
            AppLog.logError(e.getMessage());
            targets = parseTargets(defaultApps);
        }

        return targets;
    }

    /**
     * Builds a label-to-ResolveInfo map in config order. A null package maps its label to null,
     * but only when resolveInfos has at least one entry, because that check sits inside the loop
     * over them; an empty resolveInfos gives an empty map. Example: FB with katana then the htc
     * package, and only the htc app installed, maps FB to the htc ResolveInfo.
     */
    public static LinkedHashMap<String, ResolveInfo> mapTargets(LinkedList<ShareTargetConfig> shareTargetConfigs, List<ResolveInfo> resolveInfos) {
        LinkedHashMap<String, ResolveInfo> result = new LinkedHashMap<String, ResolveInfo>();
        LinkedList<String> addedLabels = new LinkedList<String>();

        for (ShareTargetConfig target : shareTargetConfigs) {

            if (addedLabels.contains(target.appName)) {
                continue;
            }

            // Null or empty labels are skipped; labels are compared exactly here, unlike the
            // case-insensitive grouping in parseTargets.
            if (target.appName != null && !target.appName.equals("")) {
                for (String packageName : target.packageNames) {
                    boolean found = false;
                    for (ResolveInfo info : resolveInfos) {
                        if (packageName == null) {
                            result.put(target.appName, null);
                            addedLabels.add(target.appName);
                            found = true;
                            break;
                        } else if (packageName.equalsIgnoreCase(info.activityInfo.packageName)) {
                            result.put(target.appName, info);
                            addedLabels.add(target.appName);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }

        return result;
    }
}
