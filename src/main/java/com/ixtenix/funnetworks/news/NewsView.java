/*
 * Builds and removes a news panel inside a given container of the activity, as ToggleView's
 * canActivate and canDeactivate hooks. Call setContent first, because canActivate reads the stored
 * title, texts, id and URLs to fill the inflated layout. canActivate wires NewsClickListener to
 * the OK button and the image, and a CancelTouchListener to the cancel button. canDeactivate hides
 * and empties the container.
 */
package com.ixtenix.funnetworks.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.engine.BitmapLoader;
import com.ixtenix.funnetworks.ui.ToggleView;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.tomsmessengerfree.R;

import java.net.URL;

public class NewsView extends ToggleView {
	
	protected Activity activity;
	private int containerId;

	private String title;
	private String description;
	private String okButtonText;
	/**
	 * Package-visible so NewsClickListener can read the id and URL.
	 */
	String newsId;
	String redirectUrl;
	private String imageUrl;

	public NewsView(Activity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
	}

	public final void setContent(String title, String description, String okButtonText, String appId, String redirectUrl, String imageUrl) {
		this.title = title;
		this.description = description;
		this.okButtonText = okButtonText;
		// The app id serves as the news id in every trace call.
		this.newsId = appId;
		this.redirectUrl = redirectUrl;
		this.imageUrl = imageUrl;
	}

	@Override
	protected boolean canActivate() {
		final ViewGroup container = (ViewGroup) activity
				.findViewById(containerId);
		// An occupied container means a panel is already shown, so a second activation does not
		// stack another one.
		if (container.getChildCount() > 0) {
			return false;
		}

		activity.getLayoutInflater().inflate(R.layout.news, container);

		trace("NewsScreen", "NewsShown", newsId);

		final ViewGroup newsContainer = (ViewGroup) activity
				.findViewById(containerId);

		// Consumes touches on the panel so they do not reach views underneath.
		newsContainer.setOnTouchListener(new ConsumeTouchListener());
		final ImageView newsBackground = (ImageView) newsContainer.findViewById(R.id.newsBackground);
		Bitmap backgroundBitmap = BitmapLoader.decodeResource(activity.getResources(), R.drawable.newsbg);
		newsBackground.setImageBitmap(backgroundBitmap);

		// These views are looked up across the whole activity rather than in newsContainer, so
		// their ids must be unique there.
		final TextView title = (TextView) activity
				.findViewById(R.id.TextView01);
		title.setText(this.title);

		final TextView description = (TextView) activity
				.findViewById(R.id.TextView02);
		description.setText(this.description);

		final TextView okButtonText = (TextView) activity
				.findViewById(R.id.ButtonNewsOK);
		okButtonText.setText(this.okButtonText);

		final NewsClickListener clickListener = new NewsClickListener(this);

		View buttonOk = newsContainer.findViewById(R.id.ButtonNewsOK);
		buttonOk.setOnClickListener(clickListener);
		
		View buttonCancel = newsContainer.findViewById(R.id.ButtonNewsCancel);
		// Attached as a touch listener, so CancelTouchListener turns the touch release into the
		// click.
		buttonCancel.setOnTouchListener(new CancelTouchListener(this, clickListener));

		// If the image URL is malformed or loading throws, the image stays empty and gets no click
		// listener, but the rest of the panel is still shown.
		try {
			ImageView news = (ImageView) newsContainer
					.findViewById(R.id.ImageNews);
			
			Drawable bitmapDrawable = FunNetworkUtils.loadDrawable(activity, new URL(imageUrl));
			news.setImageDrawable(bitmapDrawable);

			news.setOnClickListener(clickListener);
		} catch (Exception e) {
		}

		container.setVisibility(View.VISIBLE);

		return true;
	}

	@Override
	protected boolean canDeactivate() {
		final ViewGroup newsContainer = (ViewGroup) activity
				.findViewById(containerId);
		newsContainer.setOnTouchListener(null);
		// Removing the children lets the next canActivate pass its empty-container check.
		newsContainer.setVisibility(View.GONE);

		if (newsContainer.getChildCount() > 0) {
			newsContainer.removeAllViews();
		}

		return true;
	}
}
