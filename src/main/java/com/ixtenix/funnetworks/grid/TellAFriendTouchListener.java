/*
 * When a touch is released, builds and starts an ACTION_SEND share intent for a grid item. The
 * subject is formatted from the item's id, and the body is HTML parsed into styled text.
 */
package com.ixtenix.funnetworks.grid;

import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.tomsmessengerfree.R;

final class TellAFriendTouchListener extends TintTouchListener
{
	private GridView screen;
	private GridItem shareInfo;
	
	TellAFriendTouchListener(GridView screen, GridItem shareInfo)
	{
		this.screen = screen;
		this.shareInfo = shareInfo;
	}
	
	@Override
	public void onTouchUp(View view, MotionEvent event)
	{
		super.onTouchUp(view, event);
		screen.trace("GridTellAFriend");
		Intent intent = new Intent(Intent.ACTION_SEND);
		String subject = String.format(screen.activity.getString(R.string.friend_subject), this.shareInfo.getId());
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A stored promoRichText preference replaces the generated body completely.
		if (screen.activity.getSharedPreferences("prefs", 0).contains("promoRichText"))
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(screen.activity.getSharedPreferences("prefs", 0).getString("promoRichText", "")));
		else
		{
			String description = this.shareInfo.getDescription().replace("market://", "http://market.android.com/");
			intent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml("<p><b>" + this.shareInfo.getId() + "</b></p>"
							+ "<p><a href=\"" + description + "\">" + description + "</a>"));
		}
		intent.setType("text/html");
		// Request code 998 lets onActivityResult tell this share apart from other launches.
		screen.activity.startActivityForResult(intent, 998);
	}
}
