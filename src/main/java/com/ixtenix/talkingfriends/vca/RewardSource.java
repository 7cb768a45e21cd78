/*
 * Sources of gold-coin rewards, each tied to a string key; findByKey maps a key back to its
 * constant and returns null when none matches.
 */
package com.ixtenix.talkingfriends.vca;

import android.content.Context;

public enum RewardSource {

	DAILY("daily"),
	PUSH("push"),
	FACEBOOK_LIKE("fbLike"),
	SUBSCRIBE_TO_NEWSLETTER("newsletter"),
	SUBSCRIBE_TO_PUSH("pushRegister"),
	OFFER("_offer"),
	STACK(".goldcoins.stack"),
	POUCH(".goldcoins.pouch"),
	BAG(".goldcoins.bag"),
	CHEST(".goldcoins.chest"),
	VAULT(".goldcoins.vault");

	public static RewardSource findByKey(Context context, String key) {
		for (RewardSource rewardSource : RewardSource.values()) {
			if (key.equals(rewardSource.resolveKey(context))) {
				return rewardSource;
			}
		}
		return null;
	}

	private final String key;

	private RewardSource(String key) {
		this.key = key;
	}

	/**
	 * The five pack constants prefix the package name, so with package com.example.app STACK
	 * resolves to com.example.app.goldcoins.stack; the others return their key unchanged.
	 */
	public final String resolveKey(Context context) {
		switch (this) {
			case STACK:
			case POUCH:
			case BAG:
			case CHEST:
			case VAULT:
				return new StringBuilder(context.getPackageName())
						.append(key)
						.toString();

			default:
				return key;
		}
	}

}
