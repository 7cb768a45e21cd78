/*
 * Handles the target-choosing step of the sharing flow: handleAction checks which state sent each
 * action, then shows the target list or moves the menu's state machine on, while onShareClicked
 * stores and logs the chosen target and passes it to the contacts state with action -3.
 * getShareTargets builds the target list once and keeps it until clearShareTargets drops it.
 * returnOnCancel records whether the flow came straight from the main state (action 2) or through
 * the list (action 4), which decides where -2 from the contacts state leads.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.ShareTarget;
import com.ixtenix.tomsmessenger.sharing.ShareTargetConfig;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.target.FacebookShareTarget;
import com.ixtenix.tomsmessenger.sharing.target.MediaScanShareTarget;
import com.ixtenix.tomsmessenger.sharing.target.VideoShareTarget;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.springframework.util.Assert;

public class ShareTargetState extends State {
	
	private static final String TAG = ShareTargetState.class.getName();

	private ShareMenu menu;

	/**
	 * True after action 2, false after action 4; read only when action -2 comes back from the
	 * contacts state.
	 */
	private boolean returnOnCancel = true;
	
	private LinkedList<VideoShareTarget> shareTargets;
	
	@Override
	public final void handleAction(int action, Object data, State callerState) {
		switch (action) {
		// From this state itself, -2 returns to the main state; from the contacts state it returns
		// to main or shows the target list again, depending on returnOnCancel. Any other caller
		// fails the Spring assertion with IllegalStateException.
		case -2:
			if (callerState == this) {
				menu.getStateController().changeState(menu.getMainState(), action);				
			} else {
				Assert.state(callerState == menu.getContactsState(), "Invalid caller state " + callerState);
				if (returnOnCancel) {
					menu.getStateController().changeState(menu.getMainState(), action);					
				} else {
					menu.showSendShareView();
					menu.getSendShareView().showShareTargets(getShareTargets());
				}
			}
			break;
			
		case -1:
			Assert.state(callerState == this, "Invalid caller state " + callerState);
			menu.getStateController().changeState(menu.getMainState(), action);
			break;
			
		case 2:
			Assert.state(callerState == menu.getMainState(), "Invalid caller state " + callerState);
			returnOnCancel = true;
			onShareClicked((ShareTarget) data);
			break;
			
		case 4:
			Assert.state(callerState == menu.getMainState(), "Invalid caller state " + callerState);
			returnOnCancel = false;
			menu.showSendShareView();
			menu.getSendShareView().showShareTargets(getShareTargets());
			break;
			
		case 6:
			Assert.state(callerState == this, "Invalid caller state " + callerState);
			onShareClicked((ShareTarget) data);
			break;
			
		// Other actions go to unknownAction; if that returns, the target list is shown again.
		default:
			unknownAction(action, callerState);
			menu.showSendShareView();
			menu.getSendShareView().showShareTargets(getShareTargets());
			break;
		}
	}

	private void onShareClicked(ShareTarget shareTarget) {
		
		menu.setSelectedTarget(shareTarget);
		
		// Log flurry
		Map<String, String> params = new HashMap<String, String>();
		// Event parameters are the target's package name, the current character's name and the
		// current background's id.
		params.put("video", shareTarget.getPackageName());
		params.put("character", menu.getMainActivity().getCharacterManager().getCurrent().getName());
		params.put("background", menu.getMainActivity().getBackgroundManager().getCurrent().getId());
		FlurryHelper.logEvent("ShareMenuClicked", params);
		
		menu.getStateController().changeState(menu.getContactsState(), -3, shareTarget);
	}
		
	public final LinkedList<VideoShareTarget> getShareTargets() {
		// Built on the first call and cached; later calls return the same list until
		// clearShareTargets sets it to null.
		if (shareTargets == null) {
			Log.d(TAG, "getShareToButtonsList(): Creating new flows");
			MainProxy context = menu.getMainActivity();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("video/mp4");
			// Saved target settings from the private preferences file "prefs" are matched against
			// the activities that answer ACTION_SEND for video/mp4; the map's insertion order
			// becomes the list order.
			LinkedHashMap<String, ResolveInfo> shareTargetMap = 
				ShareTargetConfig.mapTargets(
					ShareTargetConfig.loadShareTargets(
							context.getSharedPreferences("prefs", Context.MODE_PRIVATE)), 
					context.getPackageManager().queryIntentActivities(sendIntent, 0));
			shareTargets = new LinkedList<VideoShareTarget>();
			for (Map.Entry<String, ResolveInfo> entry : shareTargetMap.entrySet()) {
				String tag = entry.getKey();
				ResolveInfo info = entry.getValue();
				// Entries with no ResolveInfo get no target. Tag "FB" gets a FacebookShareTarget,
				// every other tag a MediaScanShareTarget; all targets share the one sendIntent
				// instance.
				if (info != null) {
					VideoShareTarget target;
					if ("FB".equals(tag)) {
						target = new FacebookShareTarget();
					} else {
						target = new MediaScanShareTarget();						
					}
					target.setActivity(context);
					target.setStateManager(context.getEventBus());
					target.setIntent(sendIntent);
					target.setResolveInfo(info);
					shareTargets.add(target);
				}
			}
		}
		return shareTargets;
	}
	
	public final void clearShareTargets() {
		shareTargets = null;
	}
	
	public final void setMenu(ShareMenu menu) {
		this.menu = menu;
	}
}
