/*
 * Handles clicks on the news image, the OK button and the cancel button. Each first deactivates
 * the news view, then marks the news as shown so NewsController.shouldShow rejects it from then
 * on, then logs the choice with the news id. The image and OK paths also open the stored redirect
 * URL: a NORMAL result finishes the activity, and an O7MSG result logs an extra event.
 */
package com.ixtenix.funnetworks.news;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.ixtenix.funnetworks.util.IntentHelper;
import com.ixtenix.funnetworks.util.UriOpenResult;
import com.ixtenix.tomsmessengerfree.R;

final class NewsClickListener implements View.OnClickListener {
	private NewsView newsView;

	NewsClickListener(NewsView newsView) {
		this.newsView = newsView;
	}

	@Override
	public final void onClick(View v) {
		// Runs before the id check, so a click from any view hides the news.
		newsView.deactivate();

		if (v.getId() == R.id.ImageNews) {
			SharedPreferences prefs = newsView.activity
					.getSharedPreferences("prefs", 0);
			prefs.edit().putBoolean("shown", true).commit();
			newsView.trace("NewsScreen", "selected", String.format("%s %s",
					"image", newsView.newsId));

			UriOpenResult type = IntentHelper.openUri(
					newsView.activity, Uri
							.parse(newsView.redirectUrl));

			// Any other result leaves the activity open and logs nothing more.
			switch (type) {
			case NORMAL:
				newsView.activity.finish();
				break;
			case O7MSG:
				newsView.trace("SmsOpened", "source", "news");
				break;
			}
		} else if (v.getId() == R.id.ButtonNewsOK) {
			SharedPreferences prefs = newsView.activity
					.getSharedPreferences("prefs", 0);
			prefs.edit().putBoolean("shown", true).commit();
			newsView.trace("NewsScreen",
					"selected", String.format("%s %s",
							"download", newsView.newsId));

			UriOpenResult type = IntentHelper.openUri(
					newsView.activity, Uri
							.parse(newsView.redirectUrl));

			switch (type) {
			case NORMAL:
				newsView.activity.finish();
				break;
			case O7MSG:
				newsView.trace("SmsOpened", "source", "news");
				break;
			}
		} else if (v.getId() == R.id.ButtonNewsCancel) {
			SharedPreferences prefs = newsView.activity
					.getSharedPreferences("prefs", 0);
			prefs.edit().putBoolean("shown", true).commit();
			newsView.trace("NewsScreen",
					"selected", String.format("%s %s",
							"close", newsView.newsId));
		}
	}
}
