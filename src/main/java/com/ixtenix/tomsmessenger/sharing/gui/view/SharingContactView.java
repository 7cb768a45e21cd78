/*
 * Row view for one contact. init, called once with a non-null state machine and anchor view, finds
 * the name and avatar views and sets a ContactClickListener on the row; bind shows a contact,
 * using the drawable from the target's contact picker when loadDrawable returns one, and otherwise
 * the default icon plus a ContactPhotoLoader posted to TaskExecutor.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.funnetworks.util.TaskExecutor;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

import org.springframework.util.Assert;

public class SharingContactView extends RelativeLayout implements PressListener {
	
	private boolean initialized = false;
	
	ImageView avatar;
	
	private TextView nameText;
	
	Contact contact;
	
	View anchorView;
	
	/**
	 * At most one photo load per row is tracked here; before a new one is posted, the older one is
	 * handed to TaskExecutor.removeTask.
	 */
	private Runnable pendingImageTask;
	
	
	// Xml inflate
	public SharingContactView(Context context) {
		super(context);
	}
	
	public SharingContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharingContactView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void init(StateMachine stateManager, View anchor) {
		if (initialized) {
			return;
		}
		
		initialized = true;
		
		Assert.notNull(stateManager);
		Assert.notNull(anchor);
		
		anchorView = anchor;
		
		nameText = (TextView)findViewById(R.id.sharingMenuContactText);
		avatar = (ImageView)findViewById(R.id.sharingMenuContactPicture);
		
		ContactClickListener listener = new ContactClickListener(this, stateManager);

		setOnClickListener(listener);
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
		Assert.notNull(contact, "Contact must not be null");

		Contact oldContact = this.contact;
		this.contact = contact;
		
		// The row is re-enabled on every bind, also when the same contact is bound again.
		setEnabled(true);
		
		// Skip the UI update when the same contact is bound again
		if (contact == oldContact) {
			return;
		}
		
		nameText.setText(contact.getDisplayName());

		Drawable drawable = sendTarget.getContactPicker().loadDrawable(contact);
		if (drawable != null) {
			avatar.setImageDrawable(drawable);
		} else {
			avatar.setImageResource(R.drawable.sharing_profile_icon);
			if (pendingImageTask != null) {
				TaskExecutor.getInstance().removeTask(pendingImageTask);
			}
			pendingImageTask = new ContactPhotoLoader(this, sendTarget, contact);
			TaskExecutor.getInstance().post(pendingImageTask);
		}
	}
}
