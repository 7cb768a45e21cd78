/*
 * Recording state of the state machine. When entered from the main state, it applies the current
 * character's pitch and rate, stops playback, arms the video recorder with a poster-saving frame
 * listener and runs the listening animation. On exit it hides the scene, disables the recorder and
 * stops the animation. Action 5 enables the recorder, -2 returns to the main state, -6 opens
 * sharing (fetching an interstitial ad when that succeeds), and any other action throws.
 */
package com.ixtenix.tomsmessenger.media;

import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.engine.pitch.PitchSettings;
import com.ixtenix.statemachine.State;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.animation.ListenAnimation;
import com.ixtenix.tomsmessenger.background.BackgroundManager;
import com.ixtenix.tomsmessenger.character.CharacterManager;
import com.ixtenix.tomsmessenger.scene.RecordingScene;
import com.ixtenix.ui.Logger;

public class GameState extends ActorBase {

    static final String TAG = GameState.class.getName();
    
    private final RecordingScene sceneHelper;
    private final Main main;
    private final BackgroundManager background;
    private final CharacterManager characterManager;
    private ListenAnimation listenAnimation;

    public GameState(Main main, BackgroundManager background, CharacterManager characterManager) {
        super();
        this.main = main;
        this.background = background;
        this.characterManager = characterManager;

        sceneHelper = new RecordingScene(main);
    }

    @Override
    public void enter(Integer action, State prevState) {
        super.enter(action, prevState);
        
        sceneHelper.init();
        
        // Pitch and rate are set on every entry, so the voice matches whichever character is
        // current.
        PitchSettings settings = characterManager.getCurrent().getSoundProcessingSettings();
        GameEngine.getInstance().audioEngine.player.setPitch(settings.getPitchSemitones());
        GameEngine.getInstance().audioEngine.player.setRate(settings.getRateChange());
        GameEngine.getInstance().audioEngine.stopPlayback();
        
        // Recording and the listening animation start only when coming from the main state; other
        // entries just re-initialise the scene and the audio settings.
        if (prevState == main.getMainState()) {
            GameEngine.getInstance().getVideoRecorder().setFrameListener(new PosterSaver());
            // VoiceInputListener fills the timeline; the clock-driven rendering waits until the stop.
            GameEngine.getInstance().getVideoRecorder().pauseRecording();
            GameEngine.getInstance().getVideoRecorder().startRecording();
            GameEngine.getInstance().getVideoRecorder().resume();
            GameEngine.getInstance().getVideoRecorder().frameSink.start();
            listenAnimation = new ListenAnimation(background.getCurrent(), characterManager.getCurrent());
            listenAnimation.schedule();
        }
    }

    @Override
    public void exit(Integer action, State nextState) {
        super.exit(action, nextState);
        sceneHelper.hide();
        // Disabled here and re-enabled only by action 5, so frames are not captured while the
        // state is inactive.
        GameEngine.getInstance().getVideoRecorder().setEnabled(false);
        if (listenAnimation != null) {
            listenAnimation.requestStop();
            listenAnimation = null;
        }
    }

    @Override
    public Animation2 getTransition() {
        return null;
    }

    @Override
    public boolean isInterruptible() {
        return true;
    }

    @Override
    public VideoRecorder getController() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }


    @Override
    public State nextState(int action) {
        Logger.debug("onAction(): action = " + action);

        switch (action) {
            case 5:
                GameEngine.getInstance().getVideoRecorder().setEnabled(true);
                break;
            case -2:
                return main.getMainState();
            case -6:
                // The interstitial ad is fetched only when the sharing view actually opened.
                if (main.openSharingView()) {
                    main.fetchInterstitialAd();
                }
                break;
            default:
                // Any action outside 5, -2 and -6 is treated as a programming error.
                throw new IllegalStateException("Unkown action " + action);

        }
        return this;
    }

}
