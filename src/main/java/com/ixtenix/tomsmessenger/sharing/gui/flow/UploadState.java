/*
 * Handles the upload step of the sharing flow. Action -3 from the contacts state attaches the
 * video and thumbnail files to the chosen item, then either passes it straight to the extra state
 * or shows the progress view and starts a send whose callbacks go to an UploadListener. While this
 * state is current, between enter and exit, it listens for event -6 on the menu's event
 * dispatcher, which cancels the send. menu, sendTarget and cancelled are package-private and read
 * by UploadListener and UploadFinishTask.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.ShareItem;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.target.VideoShareItem;
import com.ixtenix.tomsmessengerfree.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.springframework.util.Assert;

public class UploadState extends State implements EventListener {

    static final String TAG = UploadState.class.getName();

    ShareMenu menu;

    SendToTarget sendTarget;

    /**
     * Reset on every enter and set by action -1; UploadListener.onFinish reads it to choose
     * between the main and contacts states.
     */
    boolean cancelled;

    @Override
    public final void enter(State previousState) {
        super.enter(previousState);
        cancelled = false;
        // Registered here and removed in exit, so -6 events reach onEvent only while this state is
        // current.
        menu.getEventDispatcher().addListener(-6, this);
    }

    @Override
    public final void exit(State previousState) {
        super.exit(previousState);
        menu.getEventDispatcher().removeListener(-6, this);
    }

    @Override
    public final void handleAction(int action, Object data, State callerState) {
        switch (action) {
        case -3:
            Assert.state(callerState == menu.getContactsState(), "Invalid caller state " + callerState);
            ShareItem shareItem = (ShareItem) data;
            Assert.notNull(shareItem);
            File video = TalkingFriendsApplication.getVideoFile();
            File thumbnail = TalkingFriendsApplication.getThumbnailFile();
            try {
                shareItem.setVideoFile(video);
                shareItem.setPosterFile(thumbnail);
            } catch (FileNotFoundException e) {
                menu.showError(menu.getMainActivity().getString(R.string.sharing_menu_error_upload_failed_retry), e);
                break;
            }
            // Video items, and send targets that do not need a contact, skip the upload and go
            // straight to the extra state.
            if (shareItem instanceof VideoShareItem) {
                menu.getStateController().changeState(menu.getExtraState(), -3, shareItem);
            } else {
                sendTarget = (SendToTarget) shareItem;
                if (!sendTarget.needsContact()) {
                    menu.getStateController().changeState(menu.getExtraState(), -3, sendTarget);
                } else {
                    menu.showProgressView();
                    menu.getProgressView().showUploading(sendTarget);
                    UploadListener listener = new UploadListener(this);
                    sendTarget.startSend(listener);
                }
            }
            break;

        case -2:
            if (callerState == menu.getExtraState()) {
                menu.getStateController().changeState(menu.getContactsState(), action);
            } else {
                Assert.state(callerState == this, "Invalid caller state = " + callerState);
                // -2 from this state cancels the running send; sendTarget must already be set by
                // an earlier -3.
                sendTarget.cancelSend();
            }
            break;

        case -1:
            Assert.state(callerState == this, "Invalid caller state = " + callerState);
            // The flag is set before cancelSend so that the finish callback returns to the main
            // state.
            cancelled = true;
            sendTarget.cancelSend();
            break;

        case -4:
            Assert.state(callerState == this, "Invalid caller state = " + callerState);
            menu.getStateController().changeState(menu.getContactsState(), -2);
            break;

        default:
            unknownAction(action, callerState);
            break;
        }
    }

    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onEvent(int eventId, Object data) {
        switch (eventId) {
        case -6:
            // Null until a -3 with a non-video item has set it, hence the check.
            if (sendTarget != null) {
                sendTarget.cancelSend();
            }
            break;

        default:
            throw new IllegalArgumentException("Unknown eventId=" + eventId);
        }

    }
}
