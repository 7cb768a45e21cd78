package com.ixtenix.tomsmessenger;

import android.view.View;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void mainStartsThroughTheApplicationAndShowsTheMainScene() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TomsMessengerApplication);
        assertEquals("YOUR_APP_ID", TalkingFriendsApplication.appId);

        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertSame(main, TalkingFriendsApplication.getActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainScene).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recorderButton).getVisibility());
    }
}
