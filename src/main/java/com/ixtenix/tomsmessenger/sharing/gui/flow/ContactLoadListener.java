/*
 * Receives the callbacks of a contact load started by ContactLoadState and turns each one into a
 * share menu state change or an error, reading the owner's menu, flow and cancelled flag. A result
 * is paired with the owner's flow and passed on with action -3. On finish, the next state depends
 * on whether the owner was cancelled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.util.Log;
import android.util.Pair;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

import java.util.Collection;

final class ContactLoadListener implements Feedback {
    
    /**
     * State whose package-visible fields every callback reads; it is set once, in the constructor.
     */
    private ContactLoadState owner;
    
    ContactLoadListener(ContactLoadState owner) {
        this.owner = owner;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public final void onResult(Object result) {
        // Unchecked cast: a result that is not a Collection fails here with ClassCastException,
        // while the element type is only checked when a Contact is read.
        Collection<Contact> contacts = (Collection<Contact>) result;
        
        Log.d(ContactLoadState.TAG, "load(): onFinish(): contacts = " + contacts);
        
        // The receiving state expects this Pair as its data, with the target first and the loaded
        // contacts second.
        Pair<SendToTarget, Collection<Contact>> data =
            new Pair<SendToTarget, Collection<Contact>>(owner.sharingFlow, contacts);
        owner.menu.getStateController().changeState(owner.menu.getProgressState(), -3, data);
    }

    @Override
    public final void onStart() {
        Log.d(ContactLoadState.TAG, "load(): onStart()");
    }

    @Override
    public final void onFinish() {
        Log.d(ContactLoadState.TAG, "load(): onCancel()");
        
        // The owner sets cancelled only on action -1 and clears it on each entry, so a user cancel
        // returns to the main state and any other finish falls back to the contacts picker state.
        if (owner.cancelled) {
            owner.menu.getStateController().changeState(owner.menu.getMainState(), -1);
        } else {
            owner.menu.getStateController().changeState(owner.menu.getContactsPickerState(), -2);
        }
    }

    @Override
    public final void onError(Exception e) {
        Log.e(ContactLoadState.TAG, "load(): onError()", e);
        
        owner.menu.showError(
                owner.menu.getMainActivity().getString(R.string.sharing_menu_error_contact_picker), e);
    }
}
