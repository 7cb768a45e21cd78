/*
 * Runnable that requests a URL once through JsonUtils.getText and discards the response text; any
 * exception is only printed.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import com.ixtenix.funnetworks.util.JsonUtils;

final class ImpressionRequestTask implements Runnable {

	private String url;

	ImpressionRequestTask(String url) {
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			JsonUtils.getText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
