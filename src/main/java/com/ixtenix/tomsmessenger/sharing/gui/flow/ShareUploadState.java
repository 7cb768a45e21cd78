/*
 * Runs the final step of a share. Action -3 from the status state stores the target, shows a
 * please-wait view and registers a ShareUploadListener through onFinished. Actions -2 and -1 both
 * call start() on the target, first recording false or true in cancelled so the listener's finish
 * can tell them apart. Action -4 returns to the status state.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.ShareTarget;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;

import org.springframework.util.Assert;

public class ShareUploadState extends State {
    
    static final String TAG = ShareUploadState.class.getName();
    
    ShareMenu menu;
    
    ShareTarget upload;
    /**
     * Boxed so it can hold three values: null until -1 or -2 arrives, reset to null on each entry.
     */
    Boolean cancelled;
    
    
    @Override
    public final void enter(State from) {
        super.enter(from);
        cancelled = null;
    }

    @Override
    public final void handleAction(int action, Object data, State from) {
        switch (action) {
            case -3:
                Assert.state(from == menu.getStatusState(),
                        "Invalid caller state " + from);
                upload = (ShareTarget) data;
                Assert.notNull(upload);
                
                menu.showProgressView();
                menu.getProgressView().showPleaseWait(upload);
                
                ShareUploadListener listener = new ShareUploadListener(this);
                // The listener is registered at -3, so it is in place before -1 or -2 calls
                // start().
                upload.onFinished(listener);
                break;
            case -2:
                Assert.state(from == this, "Invalid caller state = " + from);
                cancelled = false;
                // The flag is set before start(), so any callback start() triggers already sees
                // it.
                upload.start();
                break;
            case -1:
                Assert.state(from == this, "Invalid caller state = " + from);
                cancelled = true;
                upload.start();
                break;
            case -4:
                Assert.state(from == this, "Invalid caller state = " + from);
                menu.getStateController().changeState(menu.getStatusState(), -2);
                break;
            default:
                unknownAction(action, from);
        }
    }

    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
