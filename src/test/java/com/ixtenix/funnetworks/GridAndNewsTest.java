/*
 * Runs Main against a GridServer that is started before each test and stopped after it. serve
 * builds the grid answer the app downloads, and startAndLoad starts Main and waits until the grid
 * is loaded. The tests follow that answer into the grid pages and an item's store link, the news
 * panel and its link, the store that opens in the wardrobe, and the preferences that record what
 * was shown. Each test gets its own port, because GridServer sets the URL property the app reads.
 */
package com.ixtenix.funnetworks;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.funnetworks.grid.O7Gallery;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeTest;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixtenix.talkingfriends.DialogsAndInfoTest.tap;

/** Grid and news from a stand-in server on 127.0.0.1 that the setting funnetworks.urlBase points at. */
@RunWith(RobolectricTestRunner.class)
public class GridAndNewsTest {

    /**
     * Created fresh for each test by startServer, so files and requests never carry over between
     * tests.
     */
    GridServer grid;
    String base;

    @Before
    public void startServer() throws Exception {
        grid = new GridServer();
        base = grid.base;
    }

    @After
    public void stopServer() {
        // Stopping also clears the URL property, so a later test without a server does not point
        // at this closed port.
        grid.stop();
    }

    /** Serves a grid of one group with n friend apps, and news about an add-on. */
    void serve(int n, long newsTs) throws Exception {
        // The news link goes through the server's click path; the link listener receives only the
        // decoded redirectUrl, as newsShowsAndItsLinkOpensTheWardrobeItem checks.
        JSONObject news = new JSONObject().put("appId", "com.friend.news").put("title", "New hat")
                .put("description", "Try it").put("okButtonText", "Show").put("closeButtonText", "Close")
                .put("url", base + "click?redirectUrl=" + android.net.Uri.encode("o7wardrobe://item/hat"))
                .put("imageBigUrl", base + "news.png").put("requiredConnectivity", "none").put("timestamp", newsTs);
        grid.serve(grid.grid(n).put("news", news).put("aboutFBUrl", "http://127.0.0.1/fb").put("addonLimit", 5));
    }

    Main startAndLoad() throws Exception {
        return GridServer.startAndLoad();
    }

    @Test
    public void gridFromTheServerFillsItsPagesAndAnItemOpensItsStorePage() throws Exception {
        serve(10, 0);
        Main main = startAndLoad();
        // The grid request comes before any image request, and its query starts with appname.
        assertTrue(grid.requests.get(0).startsWith("/grid/?appname="));
        assertTrue(main.getGridManager().isReady());
        assertEquals("http://127.0.0.1/fb", main.getSharedPreferences("prefs", 0).getString("aboutFBUrl", null));
        // the downloaded settings reset the stores at once
        assertEquals(5, main.getAddOnManager().getStoreInventory().getAddOnLimit());
        assertEquals("MainState", StateMachine.getInstance().getCurrentState().getClass().getSimpleName());

        // Showing the grid pauses the main screen and mutes the music stream; the tap below undoes
        // both.
        assertTrue(main.getGridController().activate());
        assertTrue(main.paused);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Moves the main looper one second ahead, so work posted while the grid view opened runs
        // before its views are read.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        O7Gallery gallery = main.findViewById(R.id.gridPicker);
        assertEquals(2, gallery.getAdapter().getCount()); // 10 apps fill two pages of 9
        // The view with id 999 is the icon whose tap below opens the store page of app 0.
        View icon = main.findViewById(999);
        assertNotNull(((android.widget.ImageView) icon).getDrawable());
        // the friend app is not installed, so its cell holds the "Install" overlay
        android.widget.ImageView overlay = (android.widget.ImageView) ((ViewGroup) icon.getParent()).getChildAt(1);
        assertEquals(R.drawable.install, shadowOf(overlay.getDrawable()).getCreatedFromResId());

        tap(icon);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent's data is the item's storeUrl as served. Opening it closes the grid, resumes
        // the main screen and finishes Main.
        assertEquals("market://details?id=com.friend.app0", store.getDataString());
        assertFalse(main.getGridController().isActive());
        assertFalse(main.paused);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newsShowsAndItsLinkOpensTheWardrobeItem() throws Exception {
        serve(3, 5);
        final List<String> links = new ArrayList<String>();
        Main main = startAndLoad();
        // Set after loading and before the click, so only the OK button's link lands in the list.
        NetworkUrls.setLinkListener(links::add);
        ViewGroup news = main.findViewById(R.id.newsContainer);
        // The news panel is up right after loading and keeps the main screen paused until it is
        // answered.
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals("New hat", ((TextView) main.findViewById(R.id.TextView01)).getText().toString());
        assertTrue(main.paused);

        main.findViewById(R.id.ButtonNewsOK).performClick();
        assertEquals(View.GONE, news.getVisibility());
        assertFalse(main.paused);
        assertEquals("o7wardrobe://item/hat", links.get(0));
        assertFalse(main.isFinishing());
        // The OK click writes shown, which the next start reads to keep the panel hidden.
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("shown", false));

        // shown news stays away on the next start, though the grid loads again
        main = startAndLoad();
        assertEquals(View.GONE, main.findViewById(R.id.newsContainer).getVisibility());
    }

    @Test
    public void theStoreTheGridBringsOpensInTheWardrobeInTheSameSession() throws Exception {
        // shop adds a store with My items and one category, hats, which holds one add-on, cap.
        grid.serve(grid.shop(grid.grid(3), "hats", "cap"));
        Main main = startAndLoad();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wardrobeButton).getVisibility());
        tap(main.findViewById(R.id.wardrobeButton));
        // Runs what the tap posted, so the wardrobe is active before it is checked.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getWardrobeView().isActive());
        // The order matches the positions shop gave: myitems at 0 and hats at 1.
        assertEquals("myitems;hats;", WardrobeTest.descriptions(main.findViewById(R.id.wardrobeCategoryList)));
    }

    @Test
    public void closingTheGridDoesNotCountAsShowingTheNews() throws Exception {
        serve(3, 0);
        Main main = startAndLoad();
        main.getGridController().activate();
        main.getGridController().deactivate();
        // Opening and closing the grid sets only gridShown; shown stays false.
        assertFalse(main.getSharedPreferences("prefs", 0).getBoolean("shown", false));
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("gridShown", false));

        // started by another app's grid: no grid, and the refused grid does not pause the main screen
        main.getIntent().putExtra("disableGrid", 1L);
        // With disableGrid in the intent, activate refuses.
        assertFalse(main.getGridController().activate());
        assertFalse(main.paused);
    }
}
