package com.ixtenix.funnetworks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.funnetworks.grid.O7Gallery;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixtenix.talkingfriends.DialogsAndInfoTest.tap;

/** Grid and news from a stand-in server on 127.0.0.1 that the setting funnetworks.urlBase points at. */
@RunWith(RobolectricTestRunner.class)
public class GridAndNewsTest {

    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    final List<String> requests = new ArrayList<String>();
    HttpServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            byte[] b = files.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) {
                OutputStream out = ex.getResponseBody();
                out.write(b);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("funnetworks.urlBase", base + "grid");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (String name : new String[] { "icon114.png", "button120.png", "news.png" }) {
            files.put("/" + name, png.toByteArray());
        }
    }

    @After
    public void stopServer() {
        System.clearProperty("funnetworks.urlBase");
        server.stop(0);
    }

    /** Serves a grid of one group with n friend apps, and news about an add-on. */
    void serve(int n, long newsTs) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < n; i++) {
            items.put(new JSONObject().put("friendId", "com.friend.app" + i).put("title", "Friend " + i)
                    .put("description", "Desc " + i).put("storeUrl", "market://details?id=com.friend.app" + i)
                    .put("iconUrl", base + "icon57.png").put("gridButtonUrl", base + "button60.png"));
        }
        JSONObject news = new JSONObject().put("appId", "com.friend.news").put("title", "New hat")
                .put("description", "Try it").put("okButtonText", "Show").put("closeButtonText", "Close")
                .put("url", base + "click?redirectUrl=" + android.net.Uri.encode("o7wardrobe://item/hat"))
                .put("imageBigUrl", base + "news.png").put("requiredConnectivity", "none").put("timestamp", newsTs);
        JSONObject answer = new JSONObject()
                .put("gridData", new JSONArray().put(new JSONObject().put("id", "g1").put("title", "Friends").put("appGroupItems", items)))
                .put("news", news).put("aboutFBUrl", "http://127.0.0.1/fb").put("addonLimit", 5);
        files.put("/grid/", answer.toString().getBytes("UTF-8"));
    }

    Main startAndLoad() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (int i = 0; i < 200 && !main.getGridManager().getGrid().isLoaded(); i++) {
            Thread.sleep(20);
            // past the splash, after which the grid loads
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(main.getGridManager().getGrid().isLoaded());
        return main;
    }

    @Test
    public void gridFromTheServerFillsItsPagesAndAnItemOpensItsStorePage() throws Exception {
        serve(10, 0);
        Main main = startAndLoad();
        assertTrue(requests.get(0).startsWith("/grid/?appname="));
        assertTrue(main.getGridManager().isReady());
        assertEquals("http://127.0.0.1/fb", main.getSharedPreferences("prefs", 0).getString("aboutFBUrl", null));
        // the downloaded settings reset the stores at once
        assertEquals(5, main.getAddOnManager().getStoreInventory().getAddOnLimit());
        assertEquals("MainState", StateMachine.getInstance().getCurrentState().getClass().getSimpleName());

        assertTrue(main.getGridController().activate());
        assertTrue(main.paused);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        O7Gallery gallery = main.findViewById(R.id.gridPicker);
        assertEquals(2, gallery.getAdapter().getCount()); // 10 apps fill two pages of 9
        View icon = main.findViewById(999);
        assertNotNull(((android.widget.ImageView) icon).getDrawable());

        tap(icon);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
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
        NetworkUrls.setLinkListener(links::add);
        ViewGroup news = main.findViewById(R.id.newsContainer);
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals("New hat", ((TextView) main.findViewById(R.id.TextView01)).getText().toString());
        assertTrue(main.paused);

        main.findViewById(R.id.ButtonNewsOK).performClick();
        assertEquals(View.GONE, news.getVisibility());
        assertFalse(main.paused);
        assertEquals("o7wardrobe://item/hat", links.get(0));
        assertFalse(main.isFinishing());
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("shown", false));

        // shown news stays away on the next start, though the grid loads again
        main = startAndLoad();
        assertEquals(View.GONE, main.findViewById(R.id.newsContainer).getVisibility());
    }

    @Test
    public void closingTheGridDoesNotCountAsShowingTheNews() throws Exception {
        serve(3, 0);
        Main main = startAndLoad();
        main.getGridController().activate();
        main.getGridController().deactivate();
        assertFalse(main.getSharedPreferences("prefs", 0).getBoolean("shown", false));
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("gridShown", false));

        // started by another app's grid: no grid, and the refused grid does not pause the main screen
        main.getIntent().putExtra("disableGrid", 1L);
        assertFalse(main.getGridController().activate());
        assertFalse(main.paused);
    }
}
