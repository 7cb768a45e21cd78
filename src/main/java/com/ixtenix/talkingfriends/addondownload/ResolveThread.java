/*
 * Worker thread that runs prepareRequest and passes itself, so the method can tell whether it was
 * cancelled or replaced.
 */
package com.ixtenix.talkingfriends.addondownload;

final class ResolveThread extends Thread {
	private AbstractAddOnDownloader owner;
	private int partIndex;

	ResolveThread(AbstractAddOnDownloader owner, int partIndex) {
		this.owner = owner;
		this.partIndex = partIndex;
	}

	@Override
	public final void run() {
		owner.prepareRequest(Thread.currentThread(), partIndex);
	}
}
