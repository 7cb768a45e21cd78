/*
 * A progress screen that shows the share target's label as a header above a layered progress bar,
 * which either spins or shows a percentage. The owner must call setStateManager, then initViews,
 * before any show method or setProgress, because initViews looks up the child views and asserts
 * that the state machine is set. The close and back buttons send actions -1 and -2 to that state
 * machine through touch listeners. These act only while the view is enabled; a long press enables
 * it and a short press disables it.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.gui.O7ProgressBar;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.sharing.ShareItem;
import com.ixtenix.tomsmessengerfree.R;

import org.springframework.util.Assert;

public class SharingProgressView extends RelativeLayout implements PressListener {
    /**
     * Makes initViews run its lookups and listener wiring only once, even if it is called again.
     */
    private boolean initialized;

    private StateMachine stateManager;

    private TextView headerText;
    private ImageView closeButton;
    private ImageView backButton;
    private O7ProgressBar progressBar;

    public SharingProgressView(Context context) {
        super(context);

        initialized = false;
    }

    public SharingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialized = false;
    }

    public SharingProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialized = false;
    }
    
    /**
     * Initialize views. Note: Must be called for this GUI to work at all.
     */
    public final void initViews() {
        // No method here calls initViews, unlike SharingSendShareView's onFinishInflate, so the
        // owner has to call it.
        if (!initialized) {
            initialized = true;
            
            // Spring's Assert.notNull throws IllegalArgumentException if setStateManager was not
            // called beforehand.
            Assert.notNull(stateManager);

            headerText = (TextView) findViewById(R.id.sharingMenuHeaderText);
            progressBar = (O7ProgressBar) findViewById(R.id.sharingMenuProgressProgressBar);
            progressBar.setLayers(getResources(),
                    R.drawable.recorder_menu_progress_bar_top_layer_2x,
                    R.drawable.recorder_menu_progress_bar_2x,
                    R.drawable.recorder_menu_progress_bar_mask_2x);

            closeButton = (ImageView) findViewById(R.id.sharingMenuButtonClose);
            closeButton.setOnTouchListener(new ProgressTouchStartListener(this));
            backButton = (ImageView) findViewById(R.id.sharingMenuButtonBack);
            backButton.setOnTouchListener(new ProgressTouchEndListener(this));
        }
    }

    @Override
    public final void onLongPress() {
        // A long press enables the view, which lets the close and back listeners fire their
        // actions.
        setEnabled(true);
    }

    @Override
    public final void onShortPress() {
        // A short press disables the view. The touch listeners then run only their base touch-up
        // handling and fire no action.
        setEnabled(false);
    }

    public final void showLoadingContacts(ShareItem anchorTarget) {
        String header = anchorTarget.getLabel();
        headerText.setText(header);

        String progressText = getContext().getString(
                R.string.sharing_menu_text_loading_contacts);
        progressBar.setProgressText(progressText);

        setProgressSpinning(true);
    }

    public final void showConverting(ShareItem anchorTarget) {
        // Converting and uploading start a fresh bar at 0 percent with the spinner hidden.
        // Loading-contacts and please-wait keep the previous percentage and show the spinner
        // instead.
        progressBar.setPercentage(0.0);
        
        String header = anchorTarget.getLabel();
        headerText.setText(header);

        String progressText = getContext().getString(R.string.converting_video);
        progressBar.setProgressText(progressText);

        setProgressSpinning(false);
    }

    public final void showUploading(ShareItem anchorTarget) {
        progressBar.setPercentage(0.0);
        
        String header = anchorTarget.getLabel();
        headerText.setText(header);

        String progressText = getContext().getString(R.string.uploading_video);
        progressBar.setProgressText(progressText);

        setProgressSpinning(false);
    }

    public final void showPleaseWait(ShareItem anchorTarget) {
        String header = anchorTarget.getLabel();
        headerText.setText(header);

        String progressText = getContext().getString(
                R.string.sharing_menu_text_please_wait);
        progressBar.setProgressText(progressText);

        setProgressSpinning(true);
    }

    /**
     * Passes the int straight to the bar as its percentage, with no clamping of the range here.
     */
    public final void setProgress(int progressPercentage) {
        progressBar.setPercentage(progressPercentage);
    }

    private void setProgressSpinning(boolean flag) {
        if (flag) {
            progressBar.showSpinner();
        } else {
            progressBar.hideSpinner();
        }
    }

    public final StateMachine getStateManager() {
        return stateManager;
    }

    /**
     * Must be called before initViews, which asserts that the state machine is present.
     */
    public void setStateManager(StateMachine stateManager) {
        this.stateManager = stateManager;
    }
}
