/*
 * Tint touch listener for the news cancel button. When the touch is released, it forwards a click
 * on that button to the shared click listener.
 */
package com.ixtenix.funnetworks.news;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.tomsmessengerfree.R;

final class CancelTouchListener extends TintTouchListener {
	private View.OnClickListener clickListener;
	private NewsView newsView;

	CancelTouchListener(NewsView newsView, View.OnClickListener clickListener) {
		super();
		this.newsView = newsView;
		this.clickListener = clickListener;
	}

	@Override
	public final void onTouchUp(View v, MotionEvent event) {
		super.onTouchUp(v, event);
		// Passes the cancel button looked up by id, so NewsClickListener takes its cancel branch
		// whatever view received the touch.
		clickListener.onClick(newsView.activity.findViewById(R.id.ButtonNewsCancel));
	}
}
