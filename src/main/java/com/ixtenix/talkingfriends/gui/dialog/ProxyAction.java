/*
 * Action that forwards perform to proxy.updateState with its stored index; the constructor rejects
 * a null proxy through Spring's Assert, which throws IllegalArgumentException.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import com.ixtenix.talkingfriends.MainProxy;

import org.springframework.util.Assert;

public class ProxyAction implements Action {

	public MainProxy proxy;
	public int index;

	public ProxyAction(MainProxy proxy, int index) {
		super();
		
		Assert.notNull(proxy, "main must not be null");
		
		this.proxy = proxy;
		this.index = index;
	}

	@Override
	public final void perform() {
		proxy.updateState(index);
	}

}
