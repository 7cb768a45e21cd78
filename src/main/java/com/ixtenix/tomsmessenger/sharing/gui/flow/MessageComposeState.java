/*
 * Lets the user type an optional message for a send target. While entered, it listens for event -4
 * on the main activity's event bus and moves to the contacts picker state when the event fires.
 * Exit removes the listener and hides the keyboard for the comment view. Action -3 stores the
 * target and its caller and passes straight on to the contacts state for targets without custom
 * text. Action 8 puts the typed text on the target and moves on. Otherwise the comment view is
 * bound to the target and its selected contact.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import org.springframework.util.Assert;

public final class MessageComposeState extends State implements EventListener {
    
    private ShareMenu menu;
    
    private SendToTarget sharingFlow;
    /**
     * The state that sent -3; a back (-2) from this state returns there.
     */
    private State previousState2;
    
    
    @Override
    public final void enter(State from) {
        super.enter(from);
        
        // Added on enter and removed on exit, so bus events reach this state only while it is
        // entered.
        menu.getMainActivity().getEventBus().addListener(-4, this);
    }

    @Override
    public final void exit(State to) {
        super.exit(to);
        
        menu.getMainActivity().getEventBus().removeListener(-4, this);
        
        // Runs on every exit, whichever state comes next, so the keyboard never stays open over
        // the next view.
        FunNetworkUtils.hideKeyboard(menu.getMainActivity(), menu.getCommentView());
    }


    @Override
    public final void onEvent(int eventType, Object data) {
        switch (eventType) {
        case -4:
            menu.getStateController().changeState(menu.getContactsPickerState(), -2);
            return;
        default:
            // Only event -4 is registered, so any other id reaching this method is treated as a
            // programming error.
            throw new IllegalStateException("Unknown eventId=" + eventType);
        }
    }

    @Override
    public final void handleAction(int action, Object data, State from) {
        switch (action) {
        case -3:
            Assert.state(from == menu.getContactsPickerState() || from == menu.getProgressState(),
                    "Invalid caller state " + from);
            sharingFlow = (SendToTarget) data;
            Assert.notNull(sharingFlow);

            previousState2 = from;
            // Targets without custom text never show the comment view; if they use contacts, the
            // selected contact is passed back through selectContact before handing on.
            if (!sharingFlow.hasCustomText()) {
                if (sharingFlow.usesContacts()) {
                    Contact contact = sharingFlow.getSocialClient().getSelectedContact();
                    sharingFlow.getSocialClient().selectContact(contact);
                }
            
                menu.getStateController().changeState(menu.getContactsState(), -3, sharingFlow);
                return;
            }
            // Targets with custom text fall through to the shared code below and show the comment
            // view.
            break;

        case -1:
            Assert.state(from == this, "Invalid caller state = " + from);
            menu.getStateController().changeState(menu.getMainState(), action);
            return;

        case -2:
            if (from == this) {
            	// Back from this state returns to whichever state sent the last -3.
            	menu.getStateController().changeState(previousState2, action);
                return;
            } else {
                Assert.state(from == menu.getContactsState(), "Invalid caller state = " + from);
                // Coming back from the contacts state, a target without custom text skips this
                // state again and goes to the contacts picker state; one with custom text breaks
                // out and shows the comment view again.
                if (!sharingFlow.hasCustomText()) {
                	menu.getStateController().changeState(menu.getContactsPickerState(), action);
                    return;
                }
            }
            break;
            
        case 8:
            Assert.state(from == this, "Invalid caller state = " + from);
            String text = (String) data;
            
            // The selected contact and the text are both applied to the target before it moves on
            // to the contacts state.
            Contact contact = sharingFlow.getSocialClient().getSelectedContact();
            sharingFlow.getSocialClient().selectContact(contact);
            
            sharingFlow.setText(text);
            
            menu.getStateController().changeState(menu.getContactsState(), -3, sharingFlow);
            return;

        default:
            unknownAction(action, from);
        }
        
        // Reached by -3 or by -2 from the contacts state when the target has custom text, and
        // after unknownAction if that returns.
        menu.showCommentView();
        Contact contact = sharingFlow.getSocialClient().getSelectedContact();
        menu.getCommentView().bind(sharingFlow, contact);
    }
    
    
    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
