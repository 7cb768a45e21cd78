/*
 * Choice callback whose positive and negative answers both call proxy.handleAction(index);
 * perform, which the cancel listeners call, runs updateState instead.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import com.ixtenix.talkingfriends.MainProxy;

public final class ProxyChoiceAction extends ProxyAction implements ChoiceCallback {

	public ProxyChoiceAction(MainProxy proxy, int index) {
		super(proxy, index);
	}

	@Override
	public void onPositive() {
		proxy.handleAction(index);
	}

	@Override
	public void onNegative() {
		proxy.handleAction(index);
	}

}
