/*
 * Runnable that writes a snapshot of enabled add-on ids, comma-separated, to the addOns.enabled
 * key of the private prefs file, where initAddOns reads them back.
 */
package com.ixtenix.talkingfriends.addon;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.springframework.util.StringUtils;

final class EnabledListSaver implements Runnable {

	private AddOnManager manager;
	private List addOnIds;

	EnabledListSaver(AddOnManager manager, List addOnIds) {
		this.manager = manager;
		this.addOnIds = addOnIds;
	}

	@Override
	public final void run() {
		SharedPreferences prefs = manager.context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("addOns.enabled",
				StringUtils.collectionToCommaDelimitedString(addOnIds));
		// commit writes synchronously on whichever thread runs this task.
		editor.commit();
	}

}
