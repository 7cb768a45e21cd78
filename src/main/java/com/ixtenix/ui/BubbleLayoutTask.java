/*
 * Runs on the UI thread to attach a bubble's container under the topLevel view and fill it with
 * one column per reward entry. The attach step holds the bubble's lock and stops if the bubble was
 * already dismissed; sizing and entry views are built after the lock is released.
 */
package com.ixtenix.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.engine.VideoRenderer;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.RewardEntry;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Changes the layout of a bubble.
 * 
 */
final class BubbleLayoutTask implements Runnable {

	/**
	 * The bubble to which this host provides the layout.
	 */
	private Bubble bubble;

	/**
	 * The layout with which to initialize the host.
	 */
	private LinearLayout layout;

	/**
	 * Creates a host for the given parameters.
	 * 
	 * @param b
	 *            The bubble to which this host provides layout.
	 * @param lay
	 *            The layout.
	 */
	BubbleLayoutTask(final Bubble b, final LinearLayout lay) {
		bubble = b;
		layout = lay;
	}

	/**
	 * This will attach a container and a layout to the bubble and program its LayoutParams.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		bubble.lock.lock();

		try {
			// Checked under the same lock that dismiss() takes, so a bubble dismissed before this
			// task runs is never attached.
			if (bubble.dismissed) {
				return;
			}

			// Detaching first lets a container that still has a parent be added again without
			// addView throwing.
			ViewParent p = bubble.container.getParent();
			if (p != null) {
				((ViewGroup) p).removeView(bubble.container);
			}

			RelativeLayout tl = (RelativeLayout) bubble.activity.findViewById(R.id.topLevel);
			tl.addView(bubble.container);
		} finally {
			bubble.lock.unlock();
		}

		bubble.container.addView(layout);
		// The cast holds because the container's parent is the RelativeLayout topLevel, and the
		// layout's parent is the RelativeLayout container.
		RelativeLayout.LayoutParams fclp = (RelativeLayout.LayoutParams) bubble.container.getLayoutParams();
		fclp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bubble.container.setLayoutParams(fclp);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Sizes scale with the activity's suffix; with suffix 1.5 the layout is 378 by 189 and
		// each margin is 7, since the int cast truncates 7.5.
		lp.width = (int) (252.0f * TalkingFriendsApplication.getActivity().suffix);
		lp.height = (int) (126.0f * TalkingFriendsApplication.getActivity().suffix);
		lp.leftMargin = (int) (5.0f * TalkingFriendsApplication.getActivity().suffix);
		lp.topMargin = (int) (5.0f * TalkingFriendsApplication.getActivity().suffix);
		layout.setLayoutParams(lp);

		for (RewardEntry re : bubble.items) {
			LinearLayout entryLayout = new LinearLayout(bubble.activity);
			entryLayout.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout ll = new RelativeLayout(bubble.activity);
			ll.setGravity(Gravity.CENTER);

			ImageView iv = new ImageView(bubble.activity);
			// Every icon gets id 1, but each sits in its own RelativeLayout, so the BELOW rule for
			// its label resolves to that icon.
			iv.setId(1);
			bubble.view.setImageResource(iv, re.iconRes);

			ll.addView(iv);
			RelativeLayout.LayoutParams ivlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			ivlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ivlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iv.setLayoutParams(ivlp);

			// A null label leaves the entry as an icon only; otherwise the text is rendered in
			// black to a bitmap sized Math.round(16 × suffix), 24 for suffix 1.5.
			if (re.label != null) {
				ImageView t = new ImageView(bubble.activity);
				t.setPadding(0, FunNetworkUtils.dpToPx(bubble.activity, 12),
						0, FunNetworkUtils.dpToPx(bubble.activity, 6));
				bubble.view.setImageBitmap(t,
						VideoRenderer.renderText(re.label, Math.round(16.0f * TalkingFriendsApplication.getActivity().suffix), "#000000"));
				ll.addView(t);

				RelativeLayout.LayoutParams tvlp = (RelativeLayout.LayoutParams) t.getLayoutParams();
				tvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tvlp.addRule(RelativeLayout.BELOW, iv.getId());
				t.setLayoutParams(tvlp);
			}

			entryLayout.addView(ll);
			layout.addView(entryLayout);
		}
	}
}
