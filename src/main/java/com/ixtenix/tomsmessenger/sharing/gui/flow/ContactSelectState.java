/*
 * Chooses the contact a share goes to. Action -3 brings a Pair of target and loaded contacts. With
 * none it shows an error and an empty picker view, with one it selects that contact at once, and
 * with several it binds them to the contacts picker view. A chosen contact, from action 7 or the
 * single-contact case, is stored on the target's social client and handed on to the picker state
 * with -3. Action -1 returns to the main state and -2 goes back to the comment state.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.util.Log;
import android.util.Pair;

import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

import java.util.Collection;

import org.springframework.util.Assert;

public class ContactSelectState extends State {
    
    private static final String TAG = ContactSelectState.class.getName();
    
    private ShareMenu menu;
    
    /**
     * Set by action -3 and read by actions 7 and -2, so those rely on a -3 having arrived first.
     */
    private SendToTarget sharingFlow;
    
    @SuppressWarnings("unchecked")
    @Override
    public final void handleAction(int action, Object data, State from) {
        switch (action) {
        case -4:
            Assert.state(from == this, "Invalid caller state " + from);
            
            menu.getStateController().changeState(menu.getCommentState(), -2);
            break;
        
        case 7:
            // Action 7 checks no caller, so any state can select a contact here.
            Contact contact = (Contact) data;
            
            selectContact(contact);
            break;
        
        case -3:
            Assert.state(from == menu.getCommentState(), "Invalid caller state " + from);
            
            // Unchecked cast of the Pair built by ContactLoadListener: first the target, second
            // the contacts.
            Pair<SendToTarget, Collection<Contact>> pair =
                (Pair<SendToTarget, Collection<Contact>>) data;
            
            sharingFlow = pair.first;
            Assert.notNull(sharingFlow);
            
            Collection<Contact> contacts = pair.second;
            // There is no break after the error, so an empty list still shows and binds the picker
            // view with zero entries.
            if (contacts.isEmpty()) {
                Log.w(TAG, "onAction(): NO CONTACTS");
                
                menu.showError(
                        menu.getMainActivity().getString(R.string.sharing_menu_error_contact_picker), null);
            } else if (contacts.size() == 1) {
                Contact singleContact = contacts.iterator().next();
                Log.d(TAG, "onAction(): ONE CONTACT, contact = " + singleContact);
                
                // This break skips the picker view; for example, a list holding only contact a
                // selects a directly and moves on.
                selectContact(singleContact);
                break;
            } else {
                Log.d(TAG, "onAction(): SELECT CONTACT, contacts = " + contacts);
            }
            
            menu.showContactsPickerView();
            menu.getContactsPickerView().bind(sharingFlow, contacts);
            
            break;
        
        case -1:
            Assert.state(from == this, "Invalid caller state " + from);
            
            menu.getStateController().changeState(menu.getMainState(), action);
            break;
            
        case -2:
            // A -2 from this state steps back to the comment state with -2. From the picker state,
            // it resends -3 with the stored target so the comment state sets itself up again.
            if (from == this) {
                menu.getStateController().changeState(menu.getCommentState(), action);
            } else {
                Assert.state(from == menu.getPickerState(), "Invalid caller state " + from);
                
                menu.getStateController().changeState(menu.getCommentState(), -3, sharingFlow);
            }
            break;
        
        default:
            unknownAction(action, from);
        }
    }
    
    
    /**
     * Shared by action 7 and the single-contact path: the contact is stored on the target's social
     * client before the target is handed to the picker state.
     */
    private void selectContact(Contact contact) {
        sharingFlow.getSocialClient().setSelectedContact(contact);
        
        menu.getStateController().changeState(menu.getPickerState(), -3, sharingFlow);
    }
    
    
    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
