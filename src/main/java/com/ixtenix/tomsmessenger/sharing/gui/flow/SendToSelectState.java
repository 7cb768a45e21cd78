/*
 * Shows the recent contacts of a send target before the message step. Action -3 stores the target.
 * Targets that do not use contacts go straight to the picker state, and those with no recent
 * contacts go to the comment state; otherwise the contacts list view is bound to the target.
 * Action 5 moves on to the comment state, and action 7 stores the chosen contact and goes to the
 * picker state. A back (-2) from the picker or comment state repeats the same skip rules, so going
 * back passes over this view in the same cases -3 did.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import org.springframework.util.Assert;

public final class SendToSelectState extends State {
    
    private ShareMenu menu;
    
    /**
     * Set by action -3 and used by every later action, so those rely on a -3 having arrived first.
     */
    private SendToTarget sharingFlow;
    
    @Override
    public final void handleAction(int action, Object data, State from) {
        switch (action) {
        case -3:
            Assert.state(from == menu.getMainState() || from == menu.getSendShareState(),
                    "Invalid caller state " + from);
            sharingFlow = (SendToTarget) data;
            Assert.notNull(sharingFlow);
            // A target that does not use contacts has nothing to choose here and goes straight to
            // the picker state.
            if (!sharingFlow.usesContacts()) {
                menu.getStateController().changeState(menu.getPickerState(), -3, sharingFlow);
                return;
            }
            // With an empty recent list, the target goes to the comment state instead of showing
            // an empty list.
            if (sharingFlow.getSocialClient().getRecent().isEmpty()) {
                menu.getStateController().changeState(menu.getCommentState(), -3, sharingFlow);
                return;
            }
            break;

        case 5:
            Assert.state(from == this, "Invalid caller state " + from);
            menu.getStateController().changeState(menu.getCommentState(), -3, sharingFlow);
            return;

        case 7:
            Assert.state(from == this, "Invalid caller state " + from);
            Contact contact = (Contact) data;
            sharingFlow.getSocialClient().setSelectedContact(contact);
            menu.getStateController().changeState(menu.getPickerState(), -3, sharingFlow);
            return;
            
        case -1:
            Assert.state(from == this, "Invalid caller state " + from);
            menu.getStateController().changeState(menu.getMainState(), action);
            return;

        case -2:
            if (from == this) {
                menu.getStateController().changeState(menu.getSendShareState(), action);
                return;
            } else {
                Assert.state(from == menu.getPickerState() || from == menu.getCommentState(),
                        "Invalid caller state " + from);
                // Coming back to a target that does not use contacts, this view was skipped going
                // forward, so the back goes on to the send-share state.
                if (!sharingFlow.usesContacts()) {
                    menu.getStateController().changeState(menu.getSendShareState(), action);
                    return;
                }
                if (sharingFlow.getSocialClient().getRecent().isEmpty()) {
                    // With no recent contacts, a back from the picker state returns to the comment
                    // state with -3, which -3 here had passed through. A back from the comment
                    // state goes on to the send-share state, carrying the target.
                    if (from == menu.getPickerState()) {
                        menu.getStateController().changeState(menu.getCommentState(), -3, sharingFlow);
                    } else {
                        menu.getStateController().changeState(menu.getSendShareState(), action, sharingFlow);
                    }
                    return;
                }
            }
            break;

        default:
            unknownAction(action, from);
        }
        
        // Reached by -3 or by a back from the picker or comment state, for targets that use
        // contacts and have recent contacts, and after unknownAction if that returns.
        menu.showContactsListView();
        menu.getContactsListView().bind(sharingFlow);
    }
    
    
    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
