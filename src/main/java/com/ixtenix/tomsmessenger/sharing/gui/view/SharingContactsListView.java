/*
 * Recent-contacts screen for one send target. initViews, with stateManager set first, runs once:
 * it finds the header and list, gives the list a ContactsListAdapter, and attaches listeners that
 * receive this view to the close, back and all-contacts buttons. bind, which must follow
 * initViews, sets the header and button label and refills the adapter with the social client's
 * recent contacts. Press callbacks enable or disable this view and forward to each
 * SharingContactView row on screen.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.sharing.sendto.FacebookShareTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

import java.util.List;

import org.springframework.util.Assert;

public class SharingContactsListView extends RelativeLayout implements PressListener{
	
	private boolean initialized = false;
	
	/**
	 * Target of the last bind; package-private, so other classes in this package can read it.
	 */
	SendToTarget sendTarget;

	private StateMachine stateManager;

	private ArrayAdapter<Contact> contactAdapter;
	
	private TextView header;
	
	private ListView listView;
	
	private ImageView closeButton;
	
	private ImageView backButton;
	
	private Button allContactsButton;
	
	
	// Xml inflate
	public SharingContactsListView(Context context) {
		super(context);
	}
	
	public SharingContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharingContactsListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void initViews() {
		if (initialized) {
			return;
		}
		
		initialized = true;
		
		Assert.notNull(stateManager);
		
		header = (TextView)findViewById(R.id.sharingMenuHeaderText);
		
		listView = (ListView)findViewById(R.id.sharingMenuContactsLayout);
		
		contactAdapter = new ContactsListAdapter(this,getContext());
		
		listView.setAdapter(contactAdapter);
		
		closeButton = (ImageView)findViewById(R.id.sharingMenuButtonClose);
		
		ContactsListTouchStartListener closeStartListener = 
			new ContactsListTouchStartListener(this);

		closeButton.setOnTouchListener(closeStartListener);
		
		backButton = (ImageView)findViewById(R.id.sharingMenuButtonBack);
		
		ContactsListTouchEndListener closeEndListener =
			new ContactsListTouchEndListener(this);
		
		backButton.setOnTouchListener(closeEndListener);
		
		allContactsButton = (Button)findViewById(R.id.sharingMenuButtonAllContacts);
		
		allContactsButton.setOnClickListener(new ContactsListClickListener(this));	
	}
	
	@Override
	public final void onLongPress() {
		setEnabled(true);
		// Only rows currently attached to the ListView are updated; rows the adapter creates later
		// are not touched here.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View view =  listView.getChildAt(i);
			if (view instanceof SharingContactView) {
				((SharingContactView) view).onLongPress();
			}
		}
	}

	@Override
	public final void onShortPress() {
		setEnabled(false);
		for (int i = 0; i < listView.getChildCount(); i++) {
			View view =  listView.getChildAt(i);
			if (view instanceof SharingContactView) {
				((SharingContactView) view).onShortPress();
			}
		}
	}
	
	public final void bind(SendToTarget sendTarget) {
		this.sendTarget = sendTarget;
		
		// The label is reset first so that, after a Facebook target, a different target shows the
		// all-contacts label again.
		allContactsButton.setText(R.string.sharing_menu_button_all_contacts);
		
		if (sendTarget instanceof FacebookShareTarget) {
			allContactsButton.setText(R.string.sharing_menu_button_all_friends);
		}
		
		List<Contact> contacts = sendTarget.getSocialClient().getRecent();
		header.setText(sendTarget.getLabel());
		
		// Auto-notify is turned off so the clear and each add do not refresh the list; the single
		// notifyDataSetChanged at the end refreshes once and, per ArrayAdapter, turns auto-notify
		// back on.
		contactAdapter.setNotifyOnChange(false);
		contactAdapter.clear();
		
		// An empty recent list leaves the list empty.
		for (Contact contact : contacts) {
			contactAdapter.add(contact);
		}
		
		contactAdapter.notifyDataSetChanged();
	}
	
	public final StateMachine getStateManager() {
		return stateManager;
	}

	public void setStateManager(StateMachine stateManager) {
		this.stateManager = stateManager;
	}

}
