/*
 * Recording screen scene that reacts to bus event -100. Each numeric value counts up, swaps the
 * record button's icon on every fifth one and shows a counter, while a non-numeric value resets
 * all of this. init binds the record button and registers the listener once, but reapplies
 * backgrounds and shows the scene on every call; hide hides the scene and the counter view.
 */
package com.ixtenix.tomsmessenger.scene;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.engine.touchzone.TouchZoneController;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.scene.Scene;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;

import org.springframework.util.Assert;

public final class RecordingScene extends Scene implements
        EventListener {

    private final Main main;
    private final ViewGroup sceneRoot;

    private TouchZoneController touchZoneManager;

    private boolean initialized = false;

    private ImageView recButton;
    private ViewGroup counterView;
    /**
     * Package-visible so CounterAnimationListener can hide it during the slide-up animation.
     */
    TextView counterText;

    private Drawable recordIcon;
    private Drawable recordActiveIcon;

    /**
     * Count of numeric events since the last non-numeric one; only its remainder modulo 5 is used.
     */
    private int counter = 0;

    public RecordingScene(final Main main) {
        this.main = main;
        sceneRoot = (ViewGroup) main.findViewById(R.id.recordingScene);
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

            recButton = (ImageView) main.findViewById(R.id.recButton);
            counterView = (ViewGroup) main.findViewById(R.id.counterView);
            counterText = (TextView) main.findViewById(R.id.counterText);

            recordIcon = main.getResources().getDrawable(R.drawable.record);
            recordActiveIcon = main.getResources().getDrawable(R.drawable.record_active);
            touchZoneManager.bindButton(recButton.getId());

            // The listener is added under id -100, the only id onEvent accepts; any other id fails
            // the assertion.
            main.getEventBus().addListener(-100, this);

            initialized = true;
        }

        // Runs on every init, not only the first, so each show reapplies backgrounds and makes the
        // scene visible.
        touchZoneManager.applyViewBackgrounds();
        touchZoneManager.applyZoneBackgrounds();
        sceneRoot.setVisibility(View.VISIBLE);

    }

    @Override
    public final void hide() {
        super.hide();
        sceneRoot.setVisibility(View.GONE);
        counterView.clearAnimation();
        counterView.setVisibility(ImageView.GONE);
    }

    @Override
    public final void onEvent(int eventId, final Object data) {
        Assert.state(eventId == -100, "Unknown eventId=" + eventId);

        String value = (String) data;
        int i;
        boolean numeric;
        // Integer.parseInt throws NumberFormatException for null and for non-digit text, so both
        // take the reset path.
        try {
            i = Integer.parseInt(value);
            numeric = true;
        } catch (NumberFormatException e) {
            i = 0;
            numeric = false;
        }
        if (!numeric) {
            counter = 0;
            recButton.setImageDrawable(recordIcon);
            this.counterView.clearAnimation();
            this.counterView.setVisibility(ImageView.GONE);
            counterText.setText(null);
        } else {
            counter++;
            boolean changeStyle = counter % 5 == 0;

            if (changeStyle) {
                Drawable drawable;
                // The toggle compares drawable instances: whichever of the two stored icons is
                // showing is replaced by the other.
                if (recButton.getDrawable() == recordActiveIcon) {
                    drawable = recordIcon;
                } else {
                    drawable = recordActiveIcon;
                }
                recButton.setImageDrawable(drawable);
            }
            // The slide-up starts only for values up to 9 and only when the counter view is not
            // already visible, so it does not replay on each event.
            if (i <= 9 && this.counterView.getVisibility() != View.VISIBLE) {
                final Animation anim =
                        AnimationUtils.loadAnimation(main, R.anim.recorder_counter_slide_up);
                anim.setAnimationListener(new CounterAnimationListener(this));
                this.counterView.setAnimation(anim);
                this.counterView.setVisibility(ImageView.VISIBLE);
            }
            // Example: value 3 shows "4". Value 9 can still trigger the slide-up but leaves the
            // last text, and values above 9 change only the icon.
            if (i <= 8) {
                counterText.setText("" + (i + 1));
            }
        }
    }
}
