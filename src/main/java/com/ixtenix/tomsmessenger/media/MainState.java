/*
 * Idle main-scene state of the state machine, which turns actions into scene changes and
 * transitions. updateState is the common step: a character that is not ready goes to the buy
 * preview, while a ready one clears that preview and gets a blink or speaking animation. Entering,
 * or action -2, after recording resumes the scene. Action 5 may move to the recording state; the
 * other actions return this state. The image picker result arrives through a temporary event
 * listener, and onUpdate shows the prompt on the UI thread through MainStateRefresher.
 */
package com.ixtenix.tomsmessenger.media;

import android.app.Activity;
import android.content.Intent;

import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.video.convert.ConversionController;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.engine.audio.AudioChunk;
import com.ixtenix.statemachine.State;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.activity.O7CamcorderActivity;
import com.ixtenix.tomsmessenger.animation.BlinkAnimation;
import com.ixtenix.tomsmessenger.animation.NoAnimation;
import com.ixtenix.tomsmessenger.animation.SpeakingAnimation;
import com.ixtenix.tomsmessenger.background.BackgroundManager;
import com.ixtenix.tomsmessenger.background.UserBackground;
import com.ixtenix.tomsmessenger.character.AddOnCharacter;
import com.ixtenix.tomsmessenger.character.CharacterInfo;
import com.ixtenix.tomsmessenger.character.CharacterManager;
import com.ixtenix.tomsmessenger.character.UserCharacterInfo;
import com.ixtenix.tomsmessenger.scene.MainScene;
import com.ixtenix.ui.Logger;

import org.springframework.util.Assert;

public final class MainState extends ActorBase implements EventListener {

	private final Main main;

	private final BackgroundManager backgroundManager;

	private final CharacterManager characterManager;

	private final MainScene scene;

	/**
	 * The last prompt animation; a new one starts only when none exists or it has finished, and
	 * the field is cleared on exit.
	 */
	private NoAnimation activeDialog;
	
	/**
	 * Counts prompts shown since entry; arrow hints appear on the even counts 0, 2, 4, and so on.
	 */
	private int actionCounter;

	public MainState(Main main, MainScene scene, BackgroundManager backgroundManager, CharacterManager characterManager) {
		super();
		this.main = main;
		this.scene = scene;
		this.backgroundManager = backgroundManager;
		this.characterManager = characterManager;
	}

	@Override
	public void enter(Integer action, State prevState) {
		super.enter(action, prevState);

		scene.init();
		actionCounter = 0;

		// Returning from the recording state with action -2 resumes the scene right away.
		if (action != null && action == -2 && prevState == main.getRecordingState()) {
			resume();
		}
	}

	@Override
	public void exit(Integer action, State nextState) {
		super.exit(action, nextState);

		scene.hide();
		activeDialog = null;
	}

	@Override
	public Animation2 getTransition() {
		return createTask(false);
	}

	/**
	 * Other states may interrupt this one only while the current character is ready.
	 */
	@Override
	public synchronized boolean isInterruptible() {
		return characterManager.getCurrent().isReady();
	}

	@Override
	public synchronized VideoRecorder getController() {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public State nextState(int action) {
		Logger.debug("onAction(): action = " + action);

		switch (action) {
		case -1:
			Logger.debug("MainState.start");
            scene.scheduleShowCheck();
			
			updateState();
			break;
		case -2:
			resume();
			break;
		case -6:
			// The recorder is suspended, and any running conversion cancelled, only if recording
			// had been enabled.
			if (GameEngine.getInstance().getVideoRecorder().isEnabled()) {
				GameEngine.getInstance().getVideoRecorder().suspend();
				ConversionController.cancel();
			}
			break;
		case -5:
			break;
		case 1:
			showDialog();
			break;
		case 2:
			resetCharacter();
			break;
		case 5:
			Assert.state(characterManager.getCurrent().isReady(), "Cannot record if character is not ready");
			
			// When canRecord() is true (a user background with no image yet and a non-user
			// character), the background arrow is shown and the state stays; otherwise the
			// recording state is returned.
			if (canRecord()) {
				scene.showBackgroundArrow();
				break;
			}
			return main.getRecordingState();
		case 3:
			Assert.state(characterManager.getCurrent().isReady(), "Cannot change background if character is not ready");

			backgroundManager.nextBackground();
			scene.updateButtons();
			updateState();
			break;
		case 4:
			Assert.state(characterManager.getCurrent().isReady(), "Cannot go to wardrobe if character is not ready");

			main.getWardrobeView().selectCharacter(characterManager.getCurrent().getId());
            break;
		case 6:
			Intent intent = new Intent(main, O7CamcorderActivity.class);
			// CameraPreview reads width and height back from these extras to size its overlay.
			intent.putExtra("character", characterManager.getCurrent().getId());
			intent.putExtra("width", main.rawWidth);
			intent.putExtra("height", main.rawHeight);
			
			main.startActivity(intent);
			break;
		case 7:
			Intent photoPicker = new Intent();
			photoPicker.setType("image/*");
			photoPicker.setAction(Intent.ACTION_GET_CONTENT);

			// -8: activity result event, 300: request code of the image picker
			main.getEventBus().addListener(-8, this);
			// The listener is added before the picker starts so that its result is caught; onEvent
			// removes it again.
			main.startActivityForResult(Intent.createChooser(photoPicker, null), 300);

			break;
		case -3:
			// Half of these calls schedule a blink that does not follow speech.
			if (Math.random() > 0.5) {
				scheduleBlink(false);
			}
			break;
		default:
			throw new IllegalStateException("Unkown action " + action);
		}
		return this;
	}

	/**
	 * Resumes the scene.
	 */
	private void resume() {
		Logger.debug("MainState.resume");
		
        scene.scheduleRetryCheck();
		
		updateState();
	}

	/**
	 * Loads the current character if it is not ready, otherwise starts its animation.
	 */
	private void updateState() {
		final CharacterInfo info = characterManager.getCurrent();
		if (!info.isReady()) {
			main.getCharacterPreview().showCharacter((AddOnCharacter)info, backgroundManager.getCurrent());
		} else {
			main.getCharacterPreview().clear();
			// Roughly 30% of updates start with a blink; the rest schedule an active speaking
			// animation.
			if (Math.random() > 0.7) {
				scheduleBlink(true);
			} else {
				createTask(true).schedule();
			}
		}
	}

	/**
	 * Applies selected character.
	 * 
	 * @param modelName
	 *            new character model name
	 */
	public synchronized void applyCharacterName(String modelName) {
		characterManager.setCurrentId(modelName);
		scene.refreshButtons();
		updateState();
	}

	/**
	 * Loads valid character instead of current, not ready character.
	 */
	private synchronized void resetCharacter() {
		characterManager.selectValidCharacter();
		scene.refreshButtons();
		updateState();
	}

	/**
	 * Schedules a blink of the current character.
	 */
	private void scheduleBlink(boolean wasSpeakingLast) {
		if (characterManager.getCurrent().isReady()) {
			new BlinkAnimation(backgroundManager.getCurrent(), characterManager.getCurrent(), wasSpeakingLast).schedule();
		}
	}
	
	/**
	 * Shows prompt.
	 */
	void showDialog() {
		// The prompt runs only for a ready character and never overlaps a running one.
		if (characterManager.getCurrent().isReady()
				&& (activeDialog == null || !activeDialog.isRunning())) {

			activeDialog = new NoAnimation(backgroundManager.getCurrent(), characterManager.getCurrent());
			activeDialog.schedule();

			if (actionCounter % 2 == 0) {
				if (canRecord()) {
					scene.showBackgroundArrow();
				} else {
					scene.showRecordingArrow();
				}
			}

			actionCounter++;
		}
	}

	/**
	 * Reloads the scene (showing loading background, character, ...).
	 */
	public void reload() {
		scene.refreshButtons();
		updateState();
	}

	/**
	 * True only when the current background is a user background, the character is not a user
	 * character, and no user image has been saved yet.
	 */
	private boolean canRecord() {
		return backgroundManager.getCurrent() instanceof UserBackground
				&& !(characterManager.getCurrent() instanceof UserCharacterInfo)
				&& !UserBackground.hasUserImage();
	}
	
	@Override
	public void onEvent(int eventId, Object param) {
		// Only the result with request code 300 removes the listener; a non-cancelled result saves
		// the picked image scaled to the raw screen size.
		Assert.state(eventId == -8, "Unknown eventId=" + eventId);
		
		ActivityResult activityResult = (ActivityResult)param;
		
		if (activityResult.getRequestCode() == 300) {
			main.getEventBus().removeListener(-8, this);
    		
			if (activityResult.getResultCode() != Activity.RESULT_CANCELED) {
    			AudioChunk.saveBackgroundImage(main, activityResult.getData().getData(), main.rawWidth, main.rawHeight, false);
    		}
		}
	}
	
	/**
	 * A non-active animation serves as the transition, and an active one is what updateState
	 * schedules.
	 */
	private SpeakingAnimation createTask(boolean activeSpeaking) {
		return new SpeakingAnimation(Main.getInstance(), this, backgroundManager.getCurrent(), characterManager.getCurrent(), activeSpeaking);
	}

	/**
	 * The refresh is moved to the UI thread through runOnUiThread.
	 */
	@Override
	public void onUpdate() {
		main.runOnUiThread(new MainStateRefresher(this));
	}

}
