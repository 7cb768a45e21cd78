package com.ixtenix.talkingfriends;

import com.ixtenix.funnetworks.grid.GridListener;
import com.ixtenix.funnetworks.news.NewsController;

/**
 * Shows the news once the grid data is loaded, if its rules allow it now.
 */
final class NewsShowListener implements GridListener {

	private NewsController news;

	NewsShowListener(NewsController news) {
		this.news = news;
	}

	@Override
	public void onGridLoaded() {
		// The rules are asked again on every load, so a later load can still show the news.
		if (news.shouldShow()) {
			news.show();
		}
	}
}
