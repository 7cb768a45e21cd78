/*
 * Receives the callbacks of the final share step started by ShareUploadState and moves the share
 * menu on. A result logs a completion event and returns to the main state with -1. Finish logs a
 * possible-completion event and picks the next state from the owner's three-valued cancelled flag.
 * An error shows a retry message. Both events carry the target's package name and the current
 * character and background.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.util.Log;

import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessengerfree.R;

import java.util.HashMap;
import java.util.Map;

final class ShareUploadListener implements Feedback {
    
    private ShareUploadState owner;
    
    ShareUploadListener(ShareUploadState owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onResult(Object result) {
        // Only null is a Void, so any non-null result throws ClassCastException here.
        Void vid = (Void) result;
        
        Log.d(ShareUploadState.TAG, "share(): onFinish(): result = " + vid);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("video", owner.upload.getPackageName());
        params.put("character", owner.menu.getMainActivity().getCharacterManager().getCurrent().getName());
        params.put("background", owner.menu.getMainActivity().getBackgroundManager().getCurrent().getId());
        FlurryHelper.logEvent("ShareMenuCompleted", params);
        
        // After a result the menu returns to the main state with -1.
        owner.menu.getStateController().changeState(owner.menu.getMainState(), -1);
    }

    @Override
    public final void onStart() {
        Log.d(ShareUploadState.TAG, "share(): onStart(): sharingFlow = "
                + owner.upload);
    }

    @Override
    public final void onFinish() {
        Log.d(ShareUploadState.TAG, "share(): onCancel()");

        Map<String, String> params = new HashMap<String, String>();
        params.put("video", owner.upload.getPackageName());
        params.put("character", owner.menu.getMainActivity().getCharacterManager().getCurrent().getName());
        params.put("background", owner.menu.getMainActivity().getBackgroundManager().getCurrent().getId());
        FlurryHelper.logEvent("ShareMenuCompletedMaybe", params);
        
        // null means neither -1 nor -2 reached the owner since it was entered, and leads to main
        // with -2. true comes from -1 and leads to main with -1. false comes from -2 and leads to
        // the status state with -2.
        if (owner.cancelled == null) {
            owner.menu.getStateController().changeState(owner.menu.getMainState(), -2);
        } else if (owner.cancelled) {
            owner.menu.getStateController().changeState(owner.menu.getMainState(), -1);
        } else {
            owner.menu.getStateController().changeState(owner.menu.getStatusState(), -2);
        }
    }

    @Override
    public final void onError(Exception e) {
        Log.e(ShareUploadState.TAG, "share(): onError()", e);
        
        // Only the message is shown; no state change is made here.
        owner.menu.showError(
                owner.menu.getMainActivity().getString(R.string.sharing_menu_error_upload_failed_retry), e);
    }
}
