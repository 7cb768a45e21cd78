/*
 * Accept callback bound to a MainProxy and an index: accepting calls handleAction(index), while
 * the inherited perform calls updateState(index).
 */
package com.ixtenix.talkingfriends.gui.dialog;

import com.ixtenix.talkingfriends.MainProxy;

public final class ProxyAcceptAction extends ProxyAction implements AcceptCallback {

	public ProxyAcceptAction(MainProxy proxy, int index) {
		super(proxy, index);
	}

	@Override
	public void onAccepted() {
		proxy.handleAction(index);
	}
	
}
