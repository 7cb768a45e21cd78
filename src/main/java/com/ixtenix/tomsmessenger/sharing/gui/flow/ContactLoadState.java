/*
 * Loads the contacts of a send target. Action -3 stores the target, shows a loading view and
 * starts the target's contact picker with a ContactLoadListener, which then drives the next state
 * change. Actions -1 and -2 stop the load; only -1 marks it as cancelled, so the listener's finish
 * tells the two apart. Fields are package-visible so the listener can read them.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;

import org.springframework.util.Assert;

public class ContactLoadState extends State {
    
    static final String TAG = ContactLoadState.class.getName();
    
    ShareMenu menu;
    SendToTarget sharingFlow;
    /**
     * Reset to false on every entry and set to true only by action -1.
     */
    boolean cancelled;
    
    
    @Override
    public final void enter(State from) {
        super.enter(from);
        cancelled = false;
    }

    @Override
    public final void handleAction(int action, Object data, State from) {
        switch (action) {
            case -3:
                // Only the contacts picker state or the progress state may start a load; any other
                // caller makes Assert.state throw IllegalStateException.
                Assert.state(from == menu.getContactsPickerState() || from == menu.getProgressState(),
                        "Invalid caller state " + from);
                sharingFlow = (SendToTarget) data;
                // A null target makes Assert.notNull throw IllegalArgumentException before any
                // view or load is started.
                Assert.notNull(sharingFlow);
                
                menu.showProgressView();
                menu.getProgressView().showLoadingContacts(sharingFlow);
                
                // A fresh listener for each load; it reads this state's fields only when its
                // callbacks arrive.
                ContactLoadListener listener = new ContactLoadListener(this);
                sharingFlow.getContactPicker().startLoading(listener);
                break;
            case -1:
                Assert.state(from == this, "Invalid caller state = " + from);
                cancelled = true;
                // The flag is set before cancelLoading, so any finish callback that follows reads
                // the stop as a user cancel.
                sharingFlow.getContactPicker().cancelLoading();
                break;
            case -4:
                Assert.state(from == this, "Invalid caller state = " + from);
                // Action -4 does not wait for the load and moves straight to the contacts picker
                // state with -2.
                menu.getStateController().changeState(menu.getContactsPickerState(), -2);
                break;
            case -2:
                // A -2 arriving from the progress state is forwarded unchanged to the contacts
                // picker state.
                if (from == menu.getProgressState()) {
                    menu.getStateController().changeState(menu.getContactsPickerState(), action);
                } else {
                    Assert.state(from == this, "Invalid caller state = " + from);
                    // A -2 from this state stops the load without setting cancelled, so a finish
                    // callback goes to the contacts picker state rather than the main state.
                    sharingFlow.getContactPicker().cancelLoading();
                }
                break;
            default:
                unknownAction(action, from);
        }
    }
    
    
    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
