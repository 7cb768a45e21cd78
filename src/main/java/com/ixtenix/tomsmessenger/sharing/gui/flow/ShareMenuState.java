/*
 * Main state of the share menu. Its view shows the last selected target, and the send-to and
 * share-to buttons appear only when their lists are not empty. Action 2 reopens the selected
 * target, going to the send-share state for a SendToTarget and to the contacts list state for any
 * other target. Actions 3 and 4 open those two lists, and action 1 starts the AnimationPlayer
 * activity. Action -1, and a back from this state itself, leave through menu.goBack.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

import android.content.Intent;

import com.ixtenix.talkingfriends.activity.AnimationPlayer;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.tomsmessenger.sharing.ShareTarget;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;

import org.springframework.util.Assert;

public final class ShareMenuState extends State {
    
    private ShareMenu menu;
    
    @Override
    public final void handleAction(int action, Object data, State from) {
        switch (action) {
        case -3:
            // A -3 is accepted only as the first entry, with no caller state.
            Assert.state(from == null, "Invalid caller state " + from);
            break;
        
        case -2:
            if (from == this) {
                menu.goBack();
                return;
            } else {
                // A back from one of these three child states shows the main view again.
                Assert.state(from == menu.getSendShareState() || from == menu.getContactsListState()
                        || from == menu.getExtraState(), "Invalid caller state " + from);
            }
            break;
            
        case 1:
            Assert.state(from == this, "Invalid caller state " + from);
            menu.getMainActivity().startActivity(
                    new Intent(menu.getMainActivity(), AnimationPlayer.class));
            return;
            
        case -1:
            menu.goBack();
            return;
        
        case 2:
            Assert.state(from == this, "Invalid caller state " + from);
            ShareTarget target = menu.getSelectedTarget();
            // The instanceof test chooses the list state; a null target fails it and goes to the
            // contacts list state.
            if (target instanceof SendToTarget) {
                menu.getStateController().changeState(menu.getSendShareState(), action, target);
            } else {
                menu.getStateController().changeState(menu.getContactsListState(), action, target);
            }
            return;

        case 3:
            Assert.state(from == this, "Invalid caller state " + from);
            menu.getStateController().changeState(menu.getSendShareState(), action);
            return;

        case 4:
            Assert.state(from == this, "Invalid caller state " + from);
            menu.getStateController().changeState(menu.getContactsListState(), action);
            return;
            
        default:
            unknownAction(action, from);
        }
        
        menu.showMainView();
        menu.getMainView().showLastUsedApp(menu.getSelectedTarget());
        // A button is shown only when its list holds at least one entry; for example, with no
        // matching installed apps the send-to button is hidden.
        boolean showSendToButton = !menu.getSendShareState().getSendToButtons().isEmpty();
        menu.getMainView().setSendToButtonVisible(showSendToButton);
        boolean showShareToButton = !menu.getContactsListState().getShareTargets().isEmpty();
        menu.getMainView().setShareToButtonVisible(showShareToButton);
    }
    
    
    public final void setMenu(ShareMenu menu) {
        this.menu = menu;
    }
}
