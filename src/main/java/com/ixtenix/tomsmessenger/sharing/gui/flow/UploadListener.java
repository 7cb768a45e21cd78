/*
 * Relays callbacks from a send started by UploadState into the menu's progress view and into state
 * changes, reading the menu and the cancelled flag through the UploadState it holds.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.util.Log;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.tomsmessengerfree.R;

final class UploadListener implements ProgressFeedback {

    final UploadState uploadState;

    UploadListener(UploadState uploadState) {
        super();
        this.uploadState = uploadState;
    }

    @Override
    public final void onResult(Object result) {
        Log.d(UploadState.TAG, "upload(): onFinish()");
        // The move to the extra state is queued on the progress view with a 200 ms delay rather
        // than made inside this callback.
        uploadState.menu.getProgressView().postDelayed(new UploadFinishTask(this), 200);
    }

    @Override
    public final void onStart() {
        Log.d(UploadState.TAG, "upload(): onStart()");
        uploadState.menu.getProgressView().setProgress(0);
    }

    @Override
    public final void onProgress(int progress) {
        Log.d(UploadState.TAG, "upload(): onProgressChange(): progress = " + progress);
        uploadState.menu.getProgressView().setProgress(progress);
    }

    @Override
    public final void onFinish() {
        Log.d(UploadState.TAG, "upload(): onCancel()");
        // cancelled is set by UploadState's action -1, so a cancelled send returns to the main
        // state and any other finish goes back to the contacts state with -2.
        if (uploadState.cancelled) {
            uploadState.menu.getStateController().changeState(uploadState.menu.getMainState(), -1);
        } else {
            uploadState.menu.getStateController().changeState(uploadState.menu.getContactsState(), -2);
        }
    }

    @Override
    public final void onError(Exception exception) {
        Log.e(UploadState.TAG, "upload(): onError()", exception);
        // Errors only show the retry message; no state change happens here.
        uploadState.menu.showError(uploadState.menu.getMainActivity().getString(R.string.sharing_menu_error_upload_failed_retry), exception);
    }
}
