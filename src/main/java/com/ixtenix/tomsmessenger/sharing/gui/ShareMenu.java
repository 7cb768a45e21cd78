/*
 * Drives the sharing menu UI: a ViewFlipper of six sharing views plus ten flow states coordinated
 * by one StateMachine. The machine and states are built once in the constructor; activation
 * inflates the layout, hands the machine to each view, restores the last used target from
 * preferences, enters the main state and shows the container, while deactivation resets the
 * machine, stops any running encoding, saves the selected target and tears the views down. Back
 * and refresh reach the machine as actions, and showView flips pages with leave and enter hooks on
 * the views.
 */
package com.ixtenix.tomsmessenger.sharing.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.sharing.ShareTarget;
import com.ixtenix.tomsmessenger.sharing.gui.view.SharingCommentView;
import com.ixtenix.tomsmessenger.sharing.gui.view.SharingContactsListView;
import com.ixtenix.tomsmessenger.sharing.gui.view.SharingContactsPickerView;
import com.ixtenix.tomsmessenger.sharing.gui.view.SharingMainView;
import com.ixtenix.tomsmessenger.sharing.gui.view.SharingProgressView;
import com.ixtenix.tomsmessenger.sharing.gui.view.SharingSendShareView;
import com.ixtenix.tomsmessenger.sharing.sendto.SendToTarget;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.tomsmessenger.sharing.gui.flow.ContactLoadState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.ContactSelectState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.MessageComposeState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.SendToListState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.SendToSelectState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.ShareMenuState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.ShareTargetState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.ShareUploadState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.UploadState;
import com.ixtenix.tomsmessenger.sharing.gui.flow.VideoConvertState;

import com.ixtenix.video.convert.ConversionController;

import java.util.List;

public final class ShareMenu extends ActivatableState {

    /**
     * Main supplies the inflater, shared preferences, event bus and the close call used by goBack.
     */
    private Main mainActivity;
    private ViewGroup container;
    private View rootView;
    /**
     * Assigned in onActivate and not cleared by onDeactivate, so showView and goBack need at least
     * one activation to have a flipper.
     */
    private ViewFlipper viewFlipper;
    private SharingMainView mainView;
    private SharingSendShareView sendShareView;
    private SharingContactsListView contactsListView;
    private SharingContactsPickerView contactsPickerView;
    private SharingCommentView commentView;
    private SharingProgressView progressView;
    private Intent shareIntent;
    /**
     * Carried across activations through the sharingLastUsedApp preference and reset to null at
     * the end of each deactivation.
     */
    private ShareTarget selectedTarget;

    /* * * * * * * * * * * * * * * * * * * * * * */
    // States
    StateMachine stateController;

    /**
     * Each state's field name differs from its type, and the accessors below follow the field
     * names, so getCommentState returns the ContactLoadState; stateController above is
     * package-private so the dialog listeners can fire actions on it.
     */
    private ShareMenuState mainState;

    private SendToListState sendShareState;

    private ShareTargetState contactsListState;

    private SendToSelectState contactsPickerState;

    private ContactLoadState commentState;

    private ContactSelectState progressState;

    private MessageComposeState pickerState;

    private VideoConvertState contactsState;

    private UploadState statusState;

    private ShareUploadState extraState;

    /* * * * * * * * * * * * * * * * * * * * * * */


    public ShareMenu(final Main mainActivity, final ViewGroup container) {
        // The machine and all ten states are created once here and reused across every activation;
        // only the views are rebuilt each time.
        this.mainActivity = mainActivity;
        this.container = container;

        stateController = new StateMachine();

        mainState = new ShareMenuState();
        sendShareState = new SendToListState();
        contactsListState = new ShareTargetState();
        contactsPickerState = new SendToSelectState();
        commentState = new ContactLoadState();
        progressState = new ContactSelectState();
        pickerState = new MessageComposeState();
        contactsState = new VideoConvertState();
        statusState = new UploadState();
        extraState = new ShareUploadState();

        // Each state gets a back-reference to this menu, from which it reaches the views, selected
        // target and machine through the accessors.
        mainState.setMenu(this);
        sendShareState.setMenu(this);
        contactsListState.setMenu(this);
        contactsPickerState.setMenu(this);
        commentState.setMenu(this);
        progressState.setMenu(this);
        pickerState.setMenu(this);
        contactsState.setMenu(this);
        statusState.setMenu(this);
        extraState.setMenu(this);
        
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
    }

    /**
     * Always returns true, so ActivatableState marks the menu active whenever this completes
     * without throwing.
     */
    @Override
    protected final boolean onActivate() {
        // Inflate the sharing menu.
        rootView = mainActivity.getLayoutInflater().inflate(R.layout.sharing_menu, null);

        // The layout root is either a RelativeLayout wrapping the flipper or the flipper itself;
        // the six included views are looked up from rootView either way.
        if (rootView instanceof RelativeLayout) {
            viewFlipper = (ViewFlipper)rootView.findViewById(R.id.sharingMenuMainViewFlipper);
        } else {
            viewFlipper = (ViewFlipper)rootView;
        }

        // Obtain references to included layouts
        mainView = (SharingMainView)rootView.findViewById(R.id.sharingMenuMainInclude);
        sendShareView = (SharingSendShareView)rootView.findViewById(R.id.sharingMenuSendShareInclude);
        contactsListView = (SharingContactsListView)rootView.findViewById(R.id.sharingMenuContactsListInclude);
        contactsPickerView = (SharingContactsPickerView)rootView.findViewById(R.id.sharingMenuContactsPickerInclude);
        commentView = (SharingCommentView)rootView.findViewById(R.id.sharingMenuCommentInclude);
        progressView = (SharingProgressView)rootView.findViewById(R.id.sharingMenuProgressInclude);

        // Inject state manager and main activity proxy into included layouts
        mainView.setMainProxy(mainActivity);
        mainView.setStateManager(stateController);
        sendShareView.setStateManager(stateController);
        contactsListView.setStateManager(stateController);
        contactsPickerView.setStateManager(stateController);
        commentView.setStateManager(stateController);
        progressView.setStateManager(stateController);

        // Initialize each included layout
        mainView.initViews();
        sendShareView.initViews();
        contactsListView.initViews();
        contactsPickerView.initViews();
        commentView.initViews();
        progressView.initViews();

        // Check last used app

        SharedPreferences store = this.mainActivity.getSharedPreferences("prefs", Main.MODE_PRIVATE);
        // The saved value has the form kind:package, as written by onDeactivate; for
        // send:com.whatsapp the split gives kind send and package com.whatsapp.
        String lastUsedApp = store.getString("sharingLastUsedApp", null);
        if (lastUsedApp != null) {
            String[] lastUsedAppSplit = lastUsedApp.split(":");
            String targetClass = lastUsedAppSplit[0];
            String targetPackage = lastUsedAppSplit[1];

            // The send-to buttons are searched unless the kind is share in any case, in which case
            // the share targets are; the first target whose resolved package matches becomes
            // selectedTarget, and no match leaves it unchanged.
            List targetList = sendShareState.getSendToButtons();
            if (targetClass.equalsIgnoreCase("share")) {
                targetList = contactsListState.getShareTargets();
            }

            for (Object target : targetList) {
                ShareTarget shareTarget = (ShareTarget) target;
                if (targetPackage.equalsIgnoreCase(shareTarget.getResolveInfo().activityInfo.packageName)) {
                    selectedTarget = shareTarget;
                    break;
                }
            }
        }
        
        // The main state is entered before rootView is attached to the container and made visible.
        stateController.changeState(mainState, -3);

        // Add main layout to root container
        container.addView(rootView);

        // Show root container
        container.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected final boolean onDeactivate() {

        // Hide root container
        container.setVisibility(View.GONE);
        
        // Reset the state machine
        stateController.changeState(null, -1);

        // Stop pending work if the engine is still busy
        if (GameEngine.getInstance().getVideoRecorder().isEncoding()) {
            GameEngine.getInstance().videoRecorder.frameSink.stop();
            ConversionController.cancel();
        }

        // Save selected target
        if (selectedTarget != null) {
            SharedPreferences store = mainActivity.getSharedPreferences("prefs", Main.MODE_PRIVATE);
            SharedPreferences.Editor editor = store.edit();
            String value = "";
            if (selectedTarget instanceof SendToTarget) {
                value = "send";
            } else {
                value = "share";
            }

            // A SendToTarget is stored as send:<package> and any other target as share:<package>,
            // the form onActivate splits; the target's ResolveInfo must be set here.
            value += ":" + selectedTarget.getResolveInfo().activityInfo.packageName;
            AppLog.logDebug("Saving last used app as: " + value);
            editor.putString("sharingLastUsedApp", value);
            // commit writes the preference synchronously on this thread.
            editor.commit();
        }

        // Clear button list and targets
        sendShareState.clearSendToButtons();
        contactsListState.clearShareTargets();
        // The selection is cleared only after the save above, which reads it.
        selectedTarget = null;

        // Drop references to the included views
        mainView = null;
        sendShareView = null;
        contactsListView = null;
        contactsPickerView = null;
        commentView = null;
        progressView = null;

        // Remove rootView from container
        container.removeView(rootView);

        // Clean up rootView
        rootView = null;
        return true;
    }

    /**
     * Reached only through dispatchBackPressed while active; the back press is always consumed and
     * handed to the machine as action -2.
     */
    @Override
    protected final boolean onBackPressed() {
        AppLog.logDebug("Firing BACK (hardware) button action");
        stateController.fireAction(-2);
        return true;
    }

    /**
     * Reached only through refresh while active, and forwarded to the machine as action -1.
     */
    @Override
    protected final void onRefresh() {
        stateController.fireAction(-1);
    }
    

    /***************************************************************************
     * GUI INTERFACE
     **************************************************************************/

    public final void goBack(){
        ((PressListener) viewFlipper.getCurrentView()).onShortPress();
        // The current view first gets the same leave hook showView gives an outgoing view, so
        // every flipper child must implement PressListener.
        mainActivity.closeSharingView();
    }
    
    /**
     * Display the app's main sharing menu.
     */
    public final void showMainView() {
        // Page indexes follow the child order of the flipper in the sharing_menu layout: main 0,
        // send/share 1, contacts list 2, picker 3, comment 4, progress 5.
        showView(0);
    }

    /**
     * Display the app's send / share menu.
     */
    public final void showSendShareView() {
        showView(1);
    }

    /**
     * Display the app's contacts list view.
     */
    public final void showContactsListView() {
        showView(2);
    }

    /**
     * Display the app's contacts picker.
     */
    public final void showContactsPickerView() {
        showView(3);
    }

    /**
     * Display the comment input.
     */
    public final void showCommentView() {
        showView(4);
    }

    /**
     * Display the app's progress bar.
     */
    public final void showProgressView() {
        showView(5);
    }

    /**
     * Display the share menu's views. Is called by other public "showX()"
     * methods.
     * 
     * @param viewIndex
     *            Index of the view in the ViewFlipper to be displayed.
     */
    private void showView(final int viewIndex) {
        AppLog.logVerbose(getClass().getSimpleName() + ": showView(): viewIndex = " + viewIndex);
        // Asking for the page already shown does nothing, so no hook fires. Otherwise the outgoing
        // view gets onShortPress as a leave hook and the incoming view onLongPress as an enter
        // hook; for example from page 0, showCommentView calls onShortPress on the main view,
        // flips to 4, then onLongPress on the comment view.
        if (viewFlipper.getDisplayedChild() != viewIndex) {
            ((PressListener) viewFlipper.getCurrentView()).onShortPress();
            viewFlipper.setDisplayedChild(viewIndex);
            ((PressListener) viewFlipper.getCurrentView()).onLongPress();
        }
    }

    /**
     * Shows simple error dialog and logs error.
     */
    public final void showError(final String message, final Throwable error) {
        // The error is logged with its stack trace, then a dialog is shown; pressing OK and
        // cancelling both fire action -4, so the machine handles either way of dismissing it
        // alike.
        Log.e("foo", message, error);
        final AlertDialog.Builder messageDialog = new AlertDialog.Builder(mainActivity);
        messageDialog.setMessage(message);
        messageDialog.setNeutralButton(R.string.ok, new ShareMenuOkListener(this));
        messageDialog.setOnCancelListener(new ShareMenuCancelListener(this));
        messageDialog.show();
    }
    
    /**
     * Set during a session through setSelectedTarget, restored in onActivate, saved and cleared in
     * onDeactivate.
     */
    public final ShareTarget getSelectedTarget(){
        return selectedTarget;
    }
    
    public final void setSelectedTarget(final ShareTarget target){
        selectedTarget = target;
    }

    
    /***************************************************************************
     * DATA ACCESS
     **************************************************************************/

    /**
     * 
     * @return The current main activity.
     */
    public final Main getMainActivity() {
        return mainActivity;
    }

    /**
     * 
     * @return This app's event dispatcher.
     */
    public final EventBus getEventDispatcher() {
        // The bus is owned by Main and fetched on each call, not cached here.
        return mainActivity.getEventBus();
    }

    /**
     * 
     * @return The sharing menu's state machine.
     */
    public final StateMachine getStateController() {
        return stateController;
    }

    // State accessors
    public final ShareMenuState getMainState() {
        return mainState;
    }

    public final SendToListState getSendShareState() {
        return sendShareState;
    }

    public final ShareTargetState getContactsListState() {
        return contactsListState;
    }

    public final SendToSelectState getContactsPickerState() {
        return contactsPickerState;
    }

    public final ContactLoadState getCommentState() {
        return commentState;
    }

    public final ContactSelectState getProgressState() {
        return progressState;
    }

    public final MessageComposeState getPickerState() {
        return pickerState;
    }

    public final VideoConvertState getContactsState() {
        return contactsState;
    }

    public final UploadState getStatusState() {
        return statusState;
    }

    public final ShareUploadState getExtraState() {
        return extraState;
    }
    
    // Getters for sharing views
    public final SharingMainView getMainView() {
        // The view getters return the views found in the last onActivate, or null before the first
        // activation and after each deactivation.
        return mainView;
    }
    
    public final SharingSendShareView getSendShareView() {
        return sendShareView;
    }

    public final SharingContactsListView getContactsListView() {
        return contactsListView;
    }

    public final SharingContactsPickerView getContactsPickerView() {
        return contactsPickerView;
    }

    public final SharingCommentView getCommentView() {
        return commentView;
    }

    public final SharingProgressView getProgressView() {
        return progressView;
    }
}
