/*
 * Share-app button layout whose icon and label children are found by id once XML inflation
 * finishes; the setters forward to those children.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.tomsmessengerfree.R;

public class SharingAppButton extends RelativeLayout {

	private ImageView icon;

	private TextView text;
	
	
	// Xml inflate
	public SharingAppButton(Context context) {
		super(context);
	}
	
	public SharingAppButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharingAppButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Lookups happen here because the children exist only after inflation; until then icon and
		// text are null, so the setters must not be called earlier.
		icon = (ImageView)findViewById(R.id.sharingMenuButtonIcon);
		text = (TextView)findViewById(R.id.sharingMenuButtonText);
	}
	
	public void setButtonIcon(Bitmap bitmap) {
		icon.setImageBitmap(bitmap);
	}
	
	public void setButtonIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}
	
	public void setButtonText(String buttonText) {
		text.setText(buttonText);
	}

}
