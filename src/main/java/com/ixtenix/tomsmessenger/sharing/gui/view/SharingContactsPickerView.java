/*
 * Full contact picker screen for one send target. initViews, with stateManager set first, runs
 * once: it finds the header and list, gives the list a ContactsPickerAdapter, creates the name
 * comparator and attaches touch listeners to the close and back buttons. bind, which must follow
 * initViews, shows the target's label and replaces the list with the given contacts sorted by that
 * comparator. Press callbacks enable or disable this view and its visible SharingContactView rows.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

import java.util.Collection;
import java.util.Comparator;

import org.springframework.util.Assert;

public class SharingContactsPickerView extends RelativeLayout implements PressListener{
	
	private boolean initialized = false;
	
	SendToTarget sendTarget;

	private StateMachine stateManager;

	private ArrayAdapter<Contact> contactAdapter;
	
	/**
	 * Created once in initViews and reused for every bind.
	 */
	private Comparator<Contact> sortOrder;
	
	private TextView header;
	
	private ListView listView;
	
	private ImageView closeButton;
	
	private ImageView backButton;
	

	// Xml inflate
	public SharingContactsPickerView(Context context) {
		super(context);
	}
	
	public SharingContactsPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharingContactsPickerView(Context context, AttributeSet attrs,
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
		
		contactAdapter = new ContactsPickerAdapter(this, getContext());
		
		listView.setAdapter(contactAdapter);
		
		sortOrder = new ContactNameComparator();
		
		closeButton = (ImageView)findViewById(R.id.sharingMenuButtonClose);
		
		ContactsPickerTouchStartListener closeStartListener = 
			new ContactsPickerTouchStartListener(this);

		closeButton.setOnTouchListener(closeStartListener);
		
		backButton = (ImageView)findViewById(R.id.sharingMenuButtonBack);
		
		ContactsPickerTouchEndListener closeEndListener =
			new ContactsPickerTouchEndListener(this);
		
		backButton.setOnTouchListener(closeEndListener);
	}
	
	@Override
	public final void onLongPress() {
		setEnabled(true);
		// Only rows attached right now get the press state; rows the adapter creates later do not.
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
	
	public final void bind(SendToTarget sendTarget, Collection<Contact> contacts) {
		
		this.sendTarget = sendTarget;
		
		header.setText(sendTarget.getLabel());
		
		// With auto-notify off, the clear, the adds and the sort do not refresh the list; the
		// final notifyDataSetChanged refreshes once and turns auto-notify back on.
		contactAdapter.setNotifyOnChange(false);
		contactAdapter.clear();
		
		for (Contact contact : contacts) {
			contactAdapter.add(contact);
		}
		
		// Sorting happens after every add, so the full set is ordered whatever order the
		// collection iterates in.
		contactAdapter.sort(sortOrder);
		
		contactAdapter.notifyDataSetChanged();
	}
	
	public final StateMachine getStateManager() {
		return stateManager;
	}

	public void setStateManager(StateMachine stateManager) {
		this.stateManager = stateManager;
	}

}
