/*
 * Main screen scene. init binds its buttons to a touch zone controller once, and updateButtons
 * derives each button's visibility and enabled state from the current character and background.
 * Init does not make the scene visible: ScheduledShowTask and ScheduledRetryTask, posted by the
 * schedule methods, do that and start the info tease. hide reverses this, cancels pending
 * arrow-hide tasks and records how long the tease ran, and the tasks read that duration to decide
 * whether to tease again.
 */
package com.ixtenix.tomsmessenger.scene;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.touchzone.TouchZone;
import com.ixtenix.engine.touchzone.TouchZoneController;
import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.InfoTeaseView;
import com.ixtenix.talkingfriends.scene.Scene;
import com.ixtenix.tomsmessenger.AppConstants;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.background.UserBackground;
import com.ixtenix.tomsmessenger.character.AddOnCharacter;
import com.ixtenix.tomsmessenger.character.CharacterInfo;
import com.ixtenix.tomsmessenger.character.UserCharacterInfo;
import com.ixtenix.tomsmessengerfree.R;

import org.springframework.util.Assert;

public final class MainScene extends Scene {

    final Main main;
    final ViewGroup sceneRoot;

    /**
     * Package-visible so the scheduled tasks can reapply its view and zone backgrounds before
     * showing the scene.
     */
    TouchZoneController touchZoneManager;

    /**
     * Makes init idempotent: later calls only run super.init() and skip all lookups and bindings.
     */
    private boolean initialized = false;

    private View infoTeaseButton;
    InfoTeaseView infoTeaseView;

    private ImageView gridButton;

    private ImageView backgroundButton;
    private ImageView wardrobeButton;
    private ImageView recorderButton;
    private ImageView cameraButton;
    private ImageView galleryButton;

    private ViewGroup backgroundTray;
    ImageView backgroundArrow;
    private Runnable hideBackgroundArrowTask;

    ImageView recordingArrow;
    private Runnable hideRecordingArrowTask;

    /**
     * Time in milliseconds when the info tease last started, or -1 if it never started; hide uses
     * it to compute shownDuration.
     */
    long shownAt = -1;
    /**
     * Milliseconds from the last tease start to the next hide; the tasks restart the tease only
     * while this is below 10500, and the initial -1 passes. For example, a tease hidden after 5000
     * ms starts again on the next show, but one hidden after 12000 ms does not.
     */
    long shownDuration = -1;
    /**
     * Set by ScheduledShowTask when it opened a dialog or an invite instead of the scene;
     * ScheduledRetryTask clears it once and then shows the scene without checking for an invite.
     */
    boolean skipAutoShow = false;

    public MainScene(final Main main) {
        this.main = main;
        sceneRoot = (ViewGroup) main.findViewById(R.id.mainScene);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// ===== CALLBACKS ===== //////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void init() {
        super.init();

        if (!initialized) {
            Assert.state(!initialized, "Already initialized");

            touchZoneManager = new TouchZoneController(Main.getTouchZoneHost(), sceneRoot);
            final TouchZone fullZone = new TouchZone(main, (byte) 0);
            touchZoneManager.attachGesture(fullZone);

            touchZoneManager.attachSwipe(fullZone, new int[] { 1, 1 }, null);
            touchZoneManager.attachSwipe(fullZone, null, new int[] { 1, 1 });
            touchZoneManager.addZone(fullZone, AppConstants.screenBounds);

            gridButton = (ImageView) main.findViewById(R.id.gridButton);
            infoTeaseButton = main.findViewById(R.id.infoTeaseButton);
            infoTeaseView = (InfoTeaseView) main.findViewById(R.id.infoTeaseView);

            backgroundButton = (ImageView) main.findViewById(R.id.backgroundButton);
            wardrobeButton = (ImageView) main.findViewById(R.id.wardrobeButton);
            recordingArrow = (ImageView) main.findViewById(R.id.recordingArrow);
            recorderButton = (ImageView) main.findViewById(R.id.recorderButton);
            cameraButton = (ImageView) main.findViewById(R.id.cameraButton);
            galleryButton = (ImageView) main.findViewById(R.id.galleryButton);
            backgroundTray = (ViewGroup) main.findViewById(R.id.backgroundTray);
            backgroundArrow = (ImageView) main.findViewById(R.id.backgroundArrow);

            TintTouchListener touchListener = new InfoTeaseButtonListener(this);
            touchZoneManager.bindViewListener(infoTeaseButton.getId(), touchListener);

            touchListener = new GridButtonListener(this);
            touchZoneManager.bindViewListener(gridButton.getId(), touchListener);

            // Each secondary button gets its own number, 2 through 7; the character button is
            // bound by id alone, with no field kept for it.
            touchZoneManager.bindButtonSecondary(R.id.characterButton, 2);
            touchZoneManager.bindButtonSecondary(backgroundButton.getId(), 3);
            touchZoneManager.bindButtonSecondary(wardrobeButton.getId(), 4);
            touchZoneManager.bindButtonSecondary(recorderButton.getId(), 5);

            // The camera button is bound only on devices that report a camera; on other devices it
            // is removed from the layout and gets no binding.
            if (main.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA)) {
                touchZoneManager.bindButtonSecondary(cameraButton.getId(), 6);
            } else {
                cameraButton.setVisibility(View.GONE);
            }

            touchZoneManager.bindButtonSecondary(galleryButton.getId(), 7);

            initialized = true;
        }
    }

    @Override
    public final void hide() {
        // Hiding also cancels any pending arrow-hide task, so none runs while the scene is gone.
        super.hide();
        sceneRoot.setVisibility(View.GONE);

        recordingArrow.clearAnimation();
        recordingArrow.setVisibility(ImageView.GONE);
        recordingArrow.removeCallbacks(hideRecordingArrowTask);

        backgroundArrow.clearAnimation();
        backgroundArrow.setVisibility(ImageView.GONE);
        backgroundArrow.removeCallbacks(hideBackgroundArrowTask);

        // The tease is stopped and its running time stored only when a tease was started.
        if (shownAt != -1) {
            infoTeaseView.stopTease();
            shownDuration = System.currentTimeMillis() - shownAt;
        }

        MainProxy.engineHelper.stop();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////// ===== TASKS ===== ///////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////

    public final void scheduleShowCheck() {
        // Posting to the engine handler defers the check to a later pass of that handler instead
        // of running it inside the caller.
        final ScheduledShowTask scheduledShowChecker = new ScheduledShowTask(this);
        GameEngine.getInstance().handler.post(scheduledShowChecker);
    }

    public final void scheduleRetryCheck() {
        final ScheduledRetryTask scheduledShowChecker = new ScheduledRetryTask(this);
        GameEngine.getInstance().handler.post(scheduledShowChecker);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// ===== UTILITIES ===== //////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////

    public final void updateButtons() {
        // Does nothing while the scene is not shown; the show tasks call it again right after
        // making the scene visible.
        if (isShown()) {
            final CharacterInfo characterInfo = main.getDataStore2().getCurrent();
            final Background background = main.getDataModel().getCurrent();

            // Ready characters that are not user characters enable the background and wardrobe
            // buttons and, together with a user background, the background tray.
            final boolean buySpecialVisible = (characterInfo.isReady()) && !(characterInfo instanceof UserCharacterInfo);
            final boolean removeVisible = (background instanceof UserBackground);

            final boolean gridEnabled = main.getGridManager().getGrid().isLoaded();
            final boolean backgroundEnabled = (characterInfo.isReady()) && !(characterInfo instanceof UserCharacterInfo);
            final boolean wardrobeVisible = main.getWardrobeView().isReady();
            final boolean wardrobeEnabled = (characterInfo.isReady()) && !(characterInfo instanceof UserCharacterInfo);
            final boolean recBackgroundTrayVisible = removeVisible && buySpecialVisible;
            // Example: a ready character with a user background shows the tray, and then recording
            // is enabled only if UserBackground.hasUserImage() is true; with any other background,
            // only readiness matters.
            final boolean recorderEnabled = characterInfo.isReady()
                    && (!recBackgroundTrayVisible || UserBackground.hasUserImage());

            if (gridEnabled) {
                gridButton.setVisibility(View.VISIBLE);
            } else {
                gridButton.setVisibility(View.GONE);
            }

            backgroundButton.setEnabled(backgroundEnabled);
            backgroundButton.setImageResource(backgroundEnabled ? R.drawable.background_button
                    : R.drawable.background_button_disabled);

            if (wardrobeVisible) {
                wardrobeButton.setVisibility(View.VISIBLE);
            } else {
                wardrobeButton.setVisibility(View.GONE);
            }

            wardrobeButton.setEnabled(wardrobeEnabled);
            wardrobeButton.setImageResource(wardrobeEnabled ? R.drawable.wardrobe_button_white
                    : R.drawable.wardrobe_button_white_disabled);

            recorderButton.setEnabled(recorderEnabled);
            recorderButton.setImageResource(recorderEnabled ? TalkingFriendsApplication.frameCount
                    : R.drawable.record_disabled);
            backgroundTray.setVisibility(recBackgroundTrayVisible ? View.VISIBLE : View.GONE);

            // Each arrow is cancelled when it no longer applies: the recording arrow while the
            // tray shows, the background arrow while the tray is hidden, and both while the
            // character is not ready.
            if (recBackgroundTrayVisible || !characterInfo.isReady()) {
                recordingArrow.clearAnimation();
                recordingArrow.setVisibility(ImageView.GONE);
                recordingArrow.removeCallbacks(hideRecordingArrowTask);
            }
            if (!recBackgroundTrayVisible || !characterInfo.isReady()) {
                backgroundArrow.clearAnimation();
                backgroundArrow.setVisibility(ImageView.GONE);
                backgroundArrow.removeCallbacks(hideBackgroundArrowTask);
            }

            if (characterInfo.isReady()) {
                main.getCharacterPreview().hideCharacter();
            } else {
                // A character that is not ready must be an AddOnCharacter, or this cast throws
                // ClassCastException.
                main.getCharacterPreview().showCharacterInfo((AddOnCharacter) characterInfo);
            }
        }
    }

    public final void refreshButtons() {
        updateButtons();
    }

    public final void showBackgroundArrow() {
        // Callers must make the tray visible through updateButtons first; otherwise the assertion
        // throws IllegalStateException.
        Assert.state(backgroundTray.getVisibility() == View.VISIBLE,
                "Background tray is not visible");

        final Animation anim = AnimationUtils.loadAnimation(main, R.anim.button_bounce);
        backgroundArrow.setAnimation(anim);
        backgroundArrow.setVisibility(ImageView.VISIBLE);

        // The pending hide is removed before reposting, so repeated calls restart the two-second
        // timer. The task is created once and reused, so removeCallbacks matches the posted
        // instance.
        backgroundArrow.removeCallbacks(hideBackgroundArrowTask);
        if (hideBackgroundArrowTask == null) {
            hideBackgroundArrowTask = new HideBackgroundArrowTask(this);
        }

        backgroundArrow.postDelayed(hideBackgroundArrowTask, 2000L);
    }

    public final void showRecordingArrow() {
        // When the recorder is disabled the call does nothing, so the arrow never points at a
        // disabled button.
        if (recorderButton.isEnabled()) {
            final Animation anim = AnimationUtils.loadAnimation(main, R.anim.button_bounce);
            recordingArrow.setAnimation(anim);
            recordingArrow.setVisibility(ImageView.VISIBLE);

            recordingArrow.removeCallbacks(hideRecordingArrowTask);
            if (hideRecordingArrowTask == null) {
                hideRecordingArrowTask = new HideRecordingArrowTask(this);
            }

            // As with the background arrow, the arrow is hidden two seconds after the latest call.
            recordingArrow.postDelayed(hideRecordingArrowTask, 2000L);
        }
    }

}
