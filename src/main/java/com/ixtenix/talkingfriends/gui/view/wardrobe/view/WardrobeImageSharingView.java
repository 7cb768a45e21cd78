/*
 * Container for the wardrobe image-sharing screen that holds a preview image and a sharing menu.
 * initialize builds the menu from the context, which must be a MainProxy or the cast throws, and
 * looks up the preview child; until then both getters return null. Press callbacks do nothing
 * here.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

public class WardrobeImageSharingView extends RelativeLayout implements PressListener {

	private WardrobeSharingMenu sharingList;
	private WardrobePreviewImageView previewImage;

	public WardrobeImageSharingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WardrobeImageSharingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WardrobeImageSharingView(Context context) {
		super(context);
	}
	
	public final void initialize(StateMachine stateManager) {
		sharingList = new WardrobeSharingMenu((MainProxy) getContext(), this, stateManager);
		previewImage = ((WardrobePreviewImageView)findViewById(R.id.wardrobePreviewItemImage));
	}
	
	@Override
	public final void onLongPress() {
	}

	@Override
	public final void onShortPress() {
	}
	
	public final WardrobePreviewImageView getPreviewImage() {
		return previewImage;
	}

	public final WardrobeSharingMenu getSharingList() {
		return sharingList;
	}
	
	/**
	 * Replaces the menu built by initialize; initialize has no guard, so calling it again builds a
	 * new menu over this one.
	 */
	public void setWardrobeSharingListView(WardrobeSharingMenu sharingList) {
		this.sharingList = sharingList;
	}
}
