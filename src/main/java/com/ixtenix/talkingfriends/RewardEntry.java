/*
 * Holds a label and an icon resource id preset to R.drawable.wardrobe_reward_coins.
 */
package com.ixtenix.talkingfriends;

import com.ixtenix.tomsmessengerfree.R;

public final class RewardEntry {
	public int	 iconRes  = R.drawable.wardrobe_reward_coins;
	public String label;

	public RewardEntry(int reward, String label) {
		this.label   = label;
	}
}
