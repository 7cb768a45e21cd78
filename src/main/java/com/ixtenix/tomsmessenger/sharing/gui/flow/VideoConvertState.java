/*
 * Waits for recorded video to finish encoding before an item is shared. Action -3 from the picker
 * or contacts list state records the item and its caller. If the engine's recorder is still
 * encoding, it shows conversion progress; otherwise it goes straight to the status state with -3.
 * Actions -4 and -2 return to the caller with -2, and -1 returns to the main state.
 * VideoConvertListener updates converter and progress.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.ShareItem;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.video.convert.ConversionController;
import com.ixtenix.video.convert.ConversionListener;

import org.springframework.util.Assert;

public class VideoConvertState extends State {
    
    static final String TAG = VideoConvertState.class.getName();
    
    ShareMenu menu;

    ShareItem flow;
    /**
     * Last truncated progress reported by the listener, used to restore the view when -3 arrives
     * again during a conversion.
     */
    int progress;
    /**
     * Non-null while a conversion listener is attached; the listener sets it to null on complete,
     * error or cancel.
     */
    ConversionListener converter;
    /**
     * Set on every -3; actions -4 and -2 send the menu back to it.
     */
    private State callerState;
    
    
    @Override
    public final void handleAction(int action, Object data, State from) {
        switch (action) {
            case -3:
                Assert.state(from == menu.getPickerState() || from == menu.getContactsListState(),
                        "Invalid caller state " + from);
                flow = (ShareItem) data;
                Assert.notNull(flow);
                
                callerState = from;
                
                if (GameEngine.getInstance().getVideoRecorder().isEncoding()) {
                    menu.showProgressView();
                    menu.getProgressView().showConverting(flow);
                    
                    // A -3 during a running conversion reattaches to it and shows the last
                    // progress instead of starting a second conversion.
                    if (this.converter != null) {
                        menu.getProgressView().setProgress(progress);
                    } else {
                        // Reset before starting, so the view does not show a value left over from
                        // an earlier conversion.
                        progress = 0;
                        this.converter = new VideoConvertListener(this);
                        ConversionController.start2(this.converter);
                    }
                } else {
                    // No encoding in progress, so the conversion step is skipped entirely.
                    menu.getStateController().changeState(menu.getStatusState(), -3, flow);
                }
                
                break;
            case -4:
                Assert.state(from == this, "Invalid caller state = " + from);
                // Action -4 is turned into a back (-2) to the caller.
                menu.getStateController().changeState(callerState, -2);
                break;
            case -2:
                // A back may also come from the status state, and it is passed on to the caller.
                Assert.state(from == this || from == menu.getStatusState(), "Invalid caller state = " + from);
                menu.getStateController().changeState(callerState, action);
                break;
            case -1:
                Assert.state(from == this, "Invalid caller state = " + from);
                menu.getStateController().changeState(menu.getMainState(), action);
                break;
            default:
                unknownAction(action, from);
        }
    }
    
    
    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
