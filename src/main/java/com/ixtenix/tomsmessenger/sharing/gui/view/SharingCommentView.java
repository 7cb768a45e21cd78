/*
 * Comment screen of the sharing flow. initViews, which needs stateManager set first, finds the
 * header, recipient line, comment field and buttons once and attaches listeners that receive this
 * view; bind then fills the texts from a send target and contact, so it must follow initViews.
 * Long and short presses enable and disable the view.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

import org.springframework.util.Assert;

public class SharingCommentView extends RelativeLayout implements PressListener{
	
	private boolean initialized = false;
	
	private StateMachine stateManager;
	
	private TextView header;
	
	private TextView commentTo;
	
	EditText commentField;
	
	private ImageView closeButton;
	
	private ImageView backButton;
	
	private Button uploadButton;
	
	
	// Xml inflate
	public SharingCommentView(Context context) {
		super(context);
	}
	
	public SharingCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharingCommentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void initViews() {
		// Later calls return at once, so listeners are attached only once.
		if (initialized) {
			return;
		}
		
		initialized = true;
		
		// Spring's Assert throws IllegalArgumentException when stateManager is null.
		Assert.notNull(stateManager);
			
		header = (TextView)findViewById(R.id.sharingMenuHeaderText);
		
		commentTo = (TextView)findViewById(R.id.sharingMenuCommentToText);
		
		commentField = (EditText)findViewById(R.id.sharingMenuCommentTextField);
		
		closeButton = (ImageView)findViewById(R.id.sharingMenuButtonClose);
		
		CommentTouchStartListener closeStartListener =
			new CommentTouchStartListener(this);

		closeButton.setOnTouchListener(closeStartListener);
		
		backButton = (ImageView)findViewById(R.id.sharingMenuButtonBack);
		
		CommentTouchEndListener closeEndListener =
			new CommentTouchEndListener(this);
		
		backButton.setOnTouchListener(closeEndListener);
			
		uploadButton = (Button)findViewById(R.id.sharingMenuCommentUploadButton);
		
		uploadButton.setOnClickListener(new CommentClickListener(this));		
	}
	
	@Override
	public final void onLongPress() {
		setEnabled(true);
	}

	@Override
	public final void onShortPress() {
		setEnabled(false);
	}
	
	public final void bind(SendToTarget sendTarget, Contact contact) {
		header.setText(sendTarget.getLabel());
		// The localized recipient prefix, one space, then the contact's display name.
		commentTo.setText(getContext().getString(R.string.sharing_menu_text_comment_to_recipient)
				+ " "
				+ contact.getDisplayName());
		// Prefilled with the target's share text on every bind, replacing any earlier text in the
		// field.
		commentField.setText(sendTarget.getShareText());
	}
	
	public final StateMachine getStateManager() {
		return stateManager;
	}

	public void setStateManager(StateMachine stateManager) {
		this.stateManager = stateManager;
	}

}
