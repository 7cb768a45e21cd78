/*
 * Receives progress from a video conversion started by VideoConvertState and writes it into the
 * owner's fields, touching the view or changing state only while the owner is entered. Completion,
 * error and cancel all clear owner.converter, which the owner reads as "no conversion attached".
 * On completion, an entered owner moves to the status state with -3, carrying its item.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.util.Log;

import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.video.convert.ConversionListener;

final class VideoConvertListener extends ConversionListener {
    
    private VideoConvertState owner;
    
    
    VideoConvertListener(VideoConvertState owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {
        Log.d(VideoConvertState.TAG, "attachToConverting(): onProgressInit()");
        
        // Stored even when the owner is not entered, so a later -3 can show the current value.
        owner.progress = 0;
        
        if (owner.isEntered()) {
            owner.menu.getProgressView().setProgress(0);
        }
    }

    @Override
    public final void onProgress(double progress) {
        Log.d(VideoConvertState.TAG, "attachToConverting(): onProgressChange(): progress = " + progress);
        
        // Truncated to int for the view; for example, 42.9 becomes 42.
        owner.progress = (int) progress;
        
        if (owner.isEntered()) {
            owner.menu.getProgressView().setProgress((int) progress);
        }
    }

    @Override
    public final void onComplete2() {
        Log.d(VideoConvertState.TAG, "attachToConverting(): onComplete()");
        
        // Cleared before the state change, so a later -3 starts a new conversion instead of
        // waiting on this finished one.
        owner.converter = null;
        
        if (owner.isEntered()) {
            owner.menu.getStateController().changeState(
                    owner.menu.getStatusState(), -3, owner.flow);
        }
    }

    @Override
    public final void onError3(Throwable e) {
        Log.e(VideoConvertState.TAG, "attachToConverting(): onError()", e);
        
        owner.converter = null;
        
        // The error is shown only while the owner is entered; otherwise only converter is cleared.
        if (owner.isEntered()) {
            owner.menu.showError(owner.menu.getMainActivity().getString(
                    R.string.recorder_menu_converting_video_failed_text), e);
        }
    }
    
    @Override
    public final void onCancel() {
        Log.d(VideoConvertState.TAG, "attachToConverting(): onQuit()");

        // Cancel only detaches the listener from the owner and changes no view.
        owner.converter = null;
    }
}
