/*
 * Checks that Main starts through the app's Application class, shows its main scene and buttons,
 * and covers the window with the splash. It also checks that the state machine gets its first
 * state only after the splash has gone and the activity is resumed, with a pause and resume in
 * between.
 */
package com.ixtenix.tomsmessenger;

import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.SplashView;
import com.ixtenix.tomsmessengerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void mainStartsThroughTheApplicationAndShowsTheMainScene() {
        // The runtime application must be the app's own class, which sets appId.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TomsMessengerApplication);
        assertEquals("YOUR_APP_ID", TalkingFriendsApplication.appId);

        // setup runs create, start and resume.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        assertSame(main, TalkingFriendsApplication.getActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainScene).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recorderButton).getVisibility());

        // the splash covers the window until it has shown long enough; then the main state is set
        ViewGroup content = main.findViewById(android.R.id.content);
        // The splash is the last child of the content view, so it is drawn above the scene.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertTrue(splash instanceof SplashView);
        assertNull(StateMachine.getInstance().getCurrentState());
        // a pause while it hides leaves the first state unset; the resume goes on with the start
        controller.pause();
        // Two seconds of looper time are enough for the splash to finish and detach.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(splash.getParent());
        assertNull(StateMachine.getInstance().getCurrentState());
        // After the resume, two more seconds let the start go on to the main state.
        controller.resume();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(main.getMainState(), StateMachine.getInstance().getCurrentState());
    }
}
