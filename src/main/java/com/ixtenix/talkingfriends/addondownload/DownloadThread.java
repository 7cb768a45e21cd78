/*
 * Runs fetchArchive on a worker thread, passing itself so extraction can check it is still the
 * owner's downloadThread.
 */
package com.ixtenix.talkingfriends.addondownload;

final class DownloadThread extends Thread {
	private AbstractAddOnDownloader owner;
	private boolean anims;

	DownloadThread(AbstractAddOnDownloader owner, boolean anims) {
		this.owner = owner;
		this.anims = anims;
	}

	@Override
	public final void run() {
		owner.fetchArchive(anims, Thread.currentThread(), false);
	}
}
