/*
 * Main sharing screen. initViews, with mainProxy and stateManager set first, runs once: it finds
 * the play, last-used, send-to, share and close buttons, attaches listeners that receive this
 * view, and registers a ProgressUpdateListener with the GameEngine's listeners. showLastUsedApp
 * and the two visibility setters decide which buttons appear, and checkNetwork shows a
 * no-connection dialog through mainProxy when there is no network. Long and short presses enable
 * and disable the view.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.sharing.ShareItem;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.SystemUtils;

import org.springframework.util.Assert;

public class SharingMainView extends RelativeLayout implements PressListener {
	
	private boolean initialized = false;
	
	private MainProxy mainProxy;
	
	private StateMachine stateManager;
	
	Button playButton;

	private SharingAppButton lastUsedButton;

	private Button sendToButton;

	private Button shareButton;
	
	private ImageView closeButton;
	
	/**
	 * Package-private counter, zeroed in initViews before the ProgressUpdateListener holding this
	 * view is registered.
	 */
	int progressStartCount;
		
	
	// Xml inflate
	public SharingMainView(Context context) {
		super(context);
	}
	
	public SharingMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharingMainView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void initViews() {
		if (initialized) {
			return;
		}
		
		initialized = true;
		
		Assert.notNull(mainProxy);
		Assert.notNull(stateManager);
		
		playButton = (Button)findViewById(R.id.sharingMenuButtonPlay);
		
		// The play button starts disabled; nothing in this class enables it.
		playButton.setEnabled(false);
		
		progressStartCount = 0;
		
		ProgressUpdateListener listener =
			new ProgressUpdateListener(this);
		
		// The initialized guard keeps repeated initViews calls from registering a second listener.
		GameEngine.getInstance().listeners.addListener(listener);
		
		closeButton = (ImageView)findViewById(R.id.sharingMenuButtonClose);
		
		MainTouchStartListener closeListener = 
			new MainTouchStartListener(this);

		closeButton.setOnTouchListener(closeListener);
		
		playButton.setOnClickListener(new MainSendClickListener(this));
		
		lastUsedButton = (SharingAppButton)findViewById(R.id.sharingMenuButtonLastUsedApp);
		
		// Hidden until showLastUsedApp gets a non-null item.
		lastUsedButton.setVisibility(View.GONE);
		
		lastUsedButton.setOnClickListener(new MainSecondClickListener(this));
				
		sendToButton = (Button)findViewById(R.id.sharingMenuButtonSend);
		
		sendToButton.setOnClickListener(new MainThirdClickListener(this));
		
		shareButton = (Button)findViewById(R.id.sharingMenuButtonShare);
		
		shareButton.setOnClickListener(new MainFourthClickListener(this));		
	}
	
	/**
	 * Null hides the button; otherwise its icon and label come from the item before it is made
	 * visible.
	 */
	public final void showLastUsedApp(ShareItem lastUsed) {
		
		if (lastUsed == null) {
			lastUsedButton.setVisibility(View.GONE);
		} else {		
			
			Drawable icon = lastUsed.getIcon();
			
			String text = lastUsed.getLabel();
			
			lastUsedButton.setButtonIcon(icon);
			
			lastUsedButton.setButtonText(text);
			
			lastUsedButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Returns true when a network is available. Otherwise it builds a dialog with the
	 * no-connection message, an OK button and a cancel listener, hands it to
	 * mainProxy.createDialog with id 1, and returns false without waiting for the dialog.
	 */
	public final boolean checkNetwork() {
		if (!SystemUtils.isNetworkAvailable(getContext())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			
			// Set alert dialog values 
			builder.setMessage(R.string.sharing_menu_no_internet_connection);
			builder.setNeutralButton(R.string.ok,
					new MainDialogOkListener(this));
			builder.setOnCancelListener(new MainDialogCancelListener(this));
			
			AlertDialog dialog = builder.create();
			mainProxy.createDialog(1, dialog);
			return false;
		}
		return true;
	}
	
	@Override
	public final void onLongPress() {
		setEnabled(true);
	}

	@Override
	public final void onShortPress() {
		setEnabled(false);
	}

	public void setSendToButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden button takes no layout space.
		sendToButton.setVisibility(
				visible
				? View.VISIBLE
				: View.GONE);
	}

	public void setShareToButtonVisible(boolean visible) {
		shareButton.setVisibility(
				visible
				? View.VISIBLE
				: View.GONE);
	}

	public final MainProxy getMainProxy() {
		return mainProxy;
	}

	public void setMainProxy(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	public final StateMachine getStateManager() {
		return stateManager;
	}

	public void setStateManager(StateMachine stateManager) {
		this.stateManager = stateManager;
	}
}
