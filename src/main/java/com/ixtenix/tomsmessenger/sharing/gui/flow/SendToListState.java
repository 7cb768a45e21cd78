/*
 * Lists the installed apps that can receive a text share and starts a flow for the one chosen.
 * Action 2 from the main state enables send-to and starts the given target at once. Action 6
 * starts a target picked in this list, and action 3 from the main state disables send-to and only
 * shows the list. Starting a flow records the target on the menu, logs an event with the target
 * package, character and background, and moves to the contacts picker state with -3. The button
 * list is built lazily from apps answering a plain-text send intent and kept until cleared.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.ShareTarget;
import com.ixtenix.tomsmessenger.sharing.ShareTargetConfig;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.sendto.BaseSendTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.FacebookShareTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.MediaScanTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.SmsSendTo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

public class SendToListState extends State {
    
    private static final String TAG = SendToListState.class.getName();
    
    private ShareMenu menu;
    
    /**
     * True after action 2 and false after action 3; it decides whether a back from the contacts
     * picker leaves for the main state or shows this list again.
     */
    private boolean sendToEnabled = true;
    
    /**
     * Cached buttons: null until the first getSendToButtons call and again after
     * clearSendToButtons.
     */
    private LinkedList<BaseSendTarget> sendToButtons;

    @Override
    public final void handleAction(final int action, final Object data, final State from) {
        switch (action) {
        case 2:
            Assert.state(from == menu.getMainState(), "Invalid caller state " + from);
            sendToEnabled = true;
            startFlow((ShareTarget) data);
            return;

        case 6:
            Assert.state(from == this, "Invalid caller state " + from);
            startFlow((ShareTarget) data);
            return;

        case -1:
            Assert.state(from == this, "Invalid caller state " + from);
            menu.getStateController().changeState(menu.getMainState(), action);
            return;

        case -2:
            if (from == this) {
                menu.getStateController().changeState(menu.getMainState(), action);
                return;
            } else {
                Assert.state(from == menu.getContactsPickerState(), "Invalid caller state " + from);
                // When entered through action 2 the list was never shown, so back skips it and
                // goes to the main state. After action 3, the break shows the list again.
                if (sendToEnabled) {
                    menu.getStateController().changeState(menu.getMainState(), action);
                    return;
                }
            }
            break;

        case 3:
            Assert.state(from == menu.getMainState(), "Invalid caller state " + from);
            sendToEnabled = false;
            break;

        default:
            unknownAction(action, from);
        }
        
        // Reached by action 3, by -2 from the contacts picker with send-to disabled, and after
        // unknownAction if that returns.
        menu.showSendShareView();
        menu.getSendShareView().showSendTargets(getSendToButtons());
        
    }
    
    
    private void startFlow(ShareTarget target) {
        menu.setSelectedTarget(target);
        
        // Event parameters: the target's package name under "video", plus the current character
        // name and background id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("video", target.getPackageName());
        params.put("character", menu.getMainActivity().getCharacterManager().getCurrent().getName());
        params.put("background", menu.getMainActivity().getBackgroundManager().getCurrent().getId());
        FlurryHelper.logEvent("ShareMenuClicked", params);
        
        menu.getStateController().changeState(menu.getContactsPickerState(),
                -3, target);
    }
    
    
    public final LinkedList<BaseSendTarget> getSendToButtons() {
        // Returns the cached list when present; otherwise it builds and caches it, so the package
        // manager is queried again only after clearSendToButtons.
        LinkedList<BaseSendTarget> buttons = sendToButtons;
        if (buttons == null) {
            Log.d(TAG, "getSendToButtonsList(): Creating new flows");
            
            MainProxy mainActivity = menu.getMainActivity();
            
            // One intent object for the query; the same instance is also handed to every target
            // created below.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            
            PackageManager packageManager = mainActivity.getPackageManager();
            List<ResolveInfo> resolvedActivities =
                packageManager.queryIntentActivities(intent, 0);
            
            SharedPreferences preferences =
                mainActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // ShareTargetConfig matches the stored target list against the resolved activities.
            // Iterating the LinkedHashMap keeps its insertion order, so buttons appear in that
            // order.
            LinkedHashMap<String, ResolveInfo> installedTargets =
                ShareTargetConfig.mapTargets(ShareTargetConfig.loadSendTargets(preferences), resolvedActivities);
            
            buttons = sendToButtons = new LinkedList<BaseSendTarget>();
            for (Map.Entry<String, ResolveInfo> entry : installedTargets.entrySet()) {
                final String packageName = entry.getKey();
                final ResolveInfo activityInfo = entry.getValue();
                
                // Keys mapped to null are skipped, so a configured target with no matching
                // activity gets no button.
                if (activityInfo != null) {
                    BaseSendTarget flow;
                    // Key "MSG" builds an SmsSendTo and "FB" a FacebookShareTarget; every other
                    // key gets a MediaScanTarget.
                    if ("MSG".equals(packageName)) {
                        flow = new SmsSendTo();
                    } else if ("FB".equals(packageName)) {
                        flow = new FacebookShareTarget();
                    } else {
                        flow = new MediaScanTarget();
                    }
                    // Each target gets the activity, the event bus as its state manager, the
                    // shared intent and its own ResolveInfo before it is listed.
                    flow.setActivity(mainActivity);
                    flow.setStateManager(mainActivity.getEventBus());
                    flow.setIntent(intent);
                    flow.setResolveInfo(activityInfo);
                    
                    buttons.add(flow);
                }
            }
        }
        return buttons;
    }
    
    /**
     * The next getSendToButtons call rebuilds the list from a new package query.
     */
    public final void clearSendToButtons() {
        sendToButtons = null;
    }
    
    
    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
