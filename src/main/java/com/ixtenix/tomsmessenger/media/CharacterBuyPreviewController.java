/*
 * Shows a character whose add-on is not ready yet, either as a preview image over the current
 * background or as a panel with buy, waiting, download or install-progress controls. The panel
 * follows add-on status events from the event bus and rebuilds itself from the add-on's state. The
 * shared character field marks what is currently shown. Posted helpers (image loader, image
 * callback, install runnable) compare the character they captured with it by identity and drop
 * their work once it has changed. Preview images come from the cache when possible; otherwise a
 * single download task is queued and its result is posted back through the layout.
 */
package com.ixtenix.tomsmessenger.media;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.TaskExecutor;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnState;
import com.ixtenix.talkingfriends.addon.AddOnStatus;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.animation.NetBitmapAnimation;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.AddOnCharacter;
import com.ixtenix.tomsmessenger.character.CharacterInfo;
import com.ixtenix.tomsmessenger.scene.CharacterBuyPreviewView;
import com.ixtenix.tomsmessengerfree.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.springframework.util.Assert;

public class CharacterBuyPreviewController implements EventListener {

    private static final String TAG = CharacterBuyPreviewController.class.getName();

    /**
     * Package-visible so that the click listeners and runnables in this package can reach the
     * add-on manager and its check dialogs.
     */
    final Main main;

    /**
     * Besides holding the panel whose visibility is toggled, it is used by helpers to post work
     * back to the UI thread.
     */
    final ViewGroup layout;

    private final CharacterBuyPreviewView previewView;

    private final ProgressBar progressBar;

    /**
     * This is the character currently shown, or null after clear or hideCharacter; helpers check
     * it by identity before acting.
     */
    AddOnCharacter character;
    private Background background;

    /**
     * The last download task posted to TaskExecutor; it is removed before a new one is posted and
     * on clear, so only the newest request stays queued.
     */
    private Runnable pendingPreviewLoad;

    /**
     * Registers for event -302 once, here; onEvent accepts only that id, with a list of add-on
     * statuses as its parameter.
     */
    public CharacterBuyPreviewController(Main main) {
        super();
        this.main = main;

        layout = (ViewGroup) main.findViewById(R.id.characterBuyPreviewLayout);
        progressBar = (ProgressBar) main.findViewById(R.id.characterBuyPreviewProgressBar);
        previewView = (CharacterBuyPreviewView) main.findViewById(R.id.characterBuyPreviewInclude);

        // add-on status updates
        main.getEventBus().addListener(-302, this);
    }

    public final void showCharacter(AddOnCharacter character, Background background) {
        this.character = character;
        this.background = background;

        
        AddOnUrlBuilder urlBuilder = main.getAddOnManager().getStoreInventory();
        AddOn addOn = character.getAddOn();
        
        URL previewImageUrl = null;
        try {
            // On a malformed URL the error is only logged: the preview stays null, so the progress
            // bar shows and no download is queued.
            previewImageUrl = new URL(urlBuilder.previewUrl(addOn));
        } catch (MalformedURLException e) {
            Log.e(TAG, "Cannot load preview image. Invalid URL", e);
        }
        
        byte[] preview = null;
        
        if (previewImageUrl != null) {
            preview = FunNetworkUtils.getCachedImage(main, previewImageUrl);
            
            if (preview == null) {
                // Captured so that the callback can tell whether another character was shown while
                // the download ran.
                CharacterInfo requestedCharacter = this.character;
    
                if (pendingPreviewLoad != null) {
                    TaskExecutor.getInstance().removeTask(pendingPreviewLoad);
                }
    
                pendingPreviewLoad = new PreviewImageLoader(this, previewImageUrl, requestedCharacter);
    
                TaskExecutor.getInstance().post(pendingPreviewLoad);
            }
        }
        
        // Called even without an image: the progress bar becomes visible and the animation runs
        // without a preview until the loader's callback calls this again with data.
        showPreviewImage(preview);
    }

    /**
     * Does not hide the panel; it only forgets the shown character and background and cancels a
     * queued download.
     */
    public final void clear() {
        character = null;
        background = null;
        if (pendingPreviewLoad != null) {
            TaskExecutor.getInstance().removeTask(pendingPreviewLoad);
        }
    }


    /**
     * A null preview shows the progress bar, and any data hides it; the animation is scheduled in
     * both cases.
     */
    void showPreviewImage(byte[] preview) {
        progressBar.setVisibility(preview == null ? View.VISIBLE : View.GONE);
        new NetBitmapAnimation(character, preview, background).schedule();
    }

    /**
     * Passing a null state means a bought-but-not-installed add-on gets the download button rather
     * than an automatic install.
     */
    public final void showCharacterInfo(AddOnCharacter character) {
        this.character = character;

        // Spring's Assert.state throws IllegalStateException when the character is already ready.
        Assert.state(!character.isReady(), "Character must not be ready");
        onAddOnStateChanged(character.getAddOn(), null);
    }

    private void showProgress(AddOnCharacter character, boolean extracting) {
        previewView.showProgress(character, character.getAddOn().getInstallProgress(),
                extracting);

        layout.setVisibility(View.VISIBLE);
    }

    public final void hideCharacter() {
        character = null;
        layout.setVisibility(View.GONE);
    }

    private void showPurchaseOption(AddOnCharacter character) {
        final OnClickListener listener = new DownloadClickListener(this, character);

        previewView.showDownload(character, listener);

        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onEvent(int eventId, Object param) {
        Assert.state(eventId == -302, "Unknown eventId=" + eventId);

        @SuppressWarnings("unchecked")
        final List<AddOnStatus> addOnStatuses = (List<AddOnStatus>) param;
        for (AddOnStatus addOnStatus : addOnStatuses) {
            onAddOnStateChanged(addOnStatus.getAddOn(), addOnStatus.getState());
        }
    }

    /**
     * Only the add-on of the shown character is handled, matched by identity. The switch reads the
     * add-on's own state, and the event state is used only to decide on auto-install. A state that
     * is not listed leaves the panel unchanged.
     */
    private void onAddOnStateChanged(AddOn addOn, AddOnState state) {
        if (character == null || addOn != character.getAddOn()) {
            // no character is shown or the change is for another add-on
            return;
        }

        Log.d(TAG, "Add-on change: " + addOn);

        switch (addOn.getState()) {
            case NOT_BOUGHT:
            case PURCHASE_ERROR:
                final OnClickListener buyListener = new BuyClickListener(this, character);

                previewView.showBuy(character, buyListener);

                layout.setVisibility(View.VISIBLE);

                break;

            case PENDING_PURCHASE:
            case PENDING_INSTALL:
                previewView.showWaiting(character);

                layout.setVisibility(View.VISIBLE);

                break;

            case BOUGHT_NOT_INSTALLED:
                // Installing starts by itself only when an event state is given, it is not marked
                // purchased and a network is available; otherwise the user gets the download
                // button. The install is posted, and InstallRunnable rechecks the character before
                // running it.
                if (state == null || state.isPurchased() || !FunNetworkUtils.isNetworkAvailable(main)) {
                    showPurchaseOption(character);
                } else {
                    layout.post(new InstallRunnable(this, character));
                }
                break;
            case TO_UPDATE:
                showPurchaseOption(character);

                break;

            case DOWNLOADING:
                showProgress(character, false);
                break;
            case EXTRACTING:
                showProgress(character, true);
                break;

            case INSTALL_ERROR:
                // After the error toast the download button is offered again, so the user can
                // retry.
                Toast.makeText(main, R.string.character_install_error, Toast.LENGTH_LONG).show();

                showPurchaseOption(character);

                break;
        }
    }

}
