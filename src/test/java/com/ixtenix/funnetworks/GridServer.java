/*
 * Serves fixed byte arrays over HTTP on a free loopback port for tests of the grid download. Each
 * request's URI is noted and its path is looked up in files; an unknown path gets a 404 with no
 * body. The constructor points the funnetworks.urlBase system property at this server and stop
 * clears it, so every instance needs a stop. grid and shop build JSON answers and serve installs
 * one at /grid/. The static helpers start Main, switch the device to WiFi and run the looper until
 * the grid is loaded.
 */
package com.ixtenix.funnetworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixtenix.tomsmessenger.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A grid server on 127.0.0.1 that the setting funnetworks.urlBase points at: serves files by path, notes each request. */
public class GridServer {

    /**
     * Written by the test thread and read by the server's handler thread, hence a concurrent map;
     * keys are paths without a query.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Holds full request URIs with their query, added from the handler thread and read by tests.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public final String base;
    private final HttpServer server;

    public GridServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Noted before the lookup, so requests that end in a 404 are listed too.
            requests.add(ex.getRequestURI().toString());
            // getPath drops the query, so a request for /grid/?appname=... finds the answer stored
            // at /grid/.
            byte[] b = files.get(ex.getRequestURI().getPath());
            // A length of -1 sends no body, which the 404 needs; otherwise the exact length is
            // announced.
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) {
                OutputStream out = ex.getResponseBody();
                out.write(b);
            }
            // Closing ends the exchange; without it the client would wait for the rest of the
            // response.
            ex.close();
        });
        server.start();
        // base ends with a slash, so file names append straight to it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The app's grid requests then reach /grid/, where serve stores the answer.
        System.setProperty("funnetworks.urlBase", base + "grid");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 8 by 8 PNG is encoded once and served under all three names.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (String name : new String[] { "icon114.png", "button120.png", "news.png" }) {
            files.put("/" + name, png.toByteArray());
        }
    }

    public void stop() {
        System.clearProperty("funnetworks.urlBase");
        server.stop(0);
    }

    /** The grid's answer: one group of n friend apps. */
    public JSONObject grid(int n) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < n; i++) {
            // Item i gets friendId com.friend.app plus i and a store URL with the same id; n of 0
            // gives a group with no items.
            items.put(new JSONObject().put("friendId", "com.friend.app" + i).put("title", "Friend " + i)
                    .put("description", "Desc " + i).put("storeUrl", "market://details?id=com.friend.app" + i)
                    .put("iconUrl", base + "icon57.png").put("gridButtonUrl", base + "button60.png"));
        }
        return new JSONObject().put("gridData",
                new JSONArray().put(new JSONObject().put("id", "g1").put("title", "Friends").put("appGroupItems", items)));
    }

    /** Adds a store to the answer: My items and the category with the add-ons, newsletter and push packs, 50 coins. */
    public JSONObject shop(JSONObject answer, String category, String... addOnIds) throws JSONException {
        JSONArray categories = new JSONArray(), addOns = new JSONArray();
        for (String id : new String[] { "myitems", category }) {
            // position is read before put, so myitems gets 0 and the given category gets 1.
            categories.put(new JSONObject("{categoryFolder:'c',iconUrl:'png',showIndexList:true,hidden:false}")
                    .put("position", categories.length()).put("categoryId", id).put("description", id));
        }
        for (String id : addOnIds) {
            // org.json parses the template, accepting its single quotes and unquoted keys; every
            // add-on is placed only in the given category.
            addOns.put(new JSONObject("{animationFolder:'a',animationUrls:'1.zip',buyAgainDiscount:0,conflictClasses:[],"
                    + "iconFolder:'i',iconUrl:'png',onClickUrl:'',position:1,previewFolder:'p',previewOffUrl:'png',"
                    + "previewOnUrl:'png',thumbnailUrl:'png',price:1000,returnDiscount:50,z:1}")
                    .put("addOnId", id).put("description", id).put("categories", new JSONArray().put(category)));
        }
        // dlBaseUrl points downloads at this server, and balanceAndStock starts the coin balance
        // at 50.
        return answer.put("dlBaseUrl", base).put("grid.addOnCategoryList", categories).put("grid.addOnList", addOns)
                .put("iapuPacks", new JSONArray("[{id:'newsletter',price:'0',items:[{name:'coins',amount:30}]},"
                        + "{id:'pushRegister',price:'0',items:[{name:'coins',amount:25}]}]"))
                .put("balanceAndStock", new JSONObject("{gcBalance:50,gcTotalPurchased:0,fbLikeRewarded:false,"
                        + "newsletterRewarded:false,pushRewarded:false,addOnStock:[]}"));
    }

    public void serve(JSONObject answer) {
        // Replaces any earlier answer, so later grid requests get the new one.
        files.put("/grid/", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The device is on WiFi now: a grid loaded on another network downloads again at the next start. */
    public static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes only the active network reported by the Robolectric shadow, which it marks as
        // connected WiFi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static Main startAndLoad() throws InterruptedException {
        // setup runs the activity through create, start and resume before the loading is awaited.
        return load(Robolectric.buildActivity(Main.class).setup().get());
    }

    /** Runs the main looper, past the splash, until the grid is loaded: its listeners ran, then its button icon came. */
    public static Main load(Main main) throws InterruptedException {
        // Runs at most 200 rounds. Each round sleeps 20 ms of real time so the HTTP thread can
        // progress, and moves the looper clock 20 ms, so the wait gives up after about 4 s of
        // each.
        for (int i = 0; i < 200 && !main.getGridManager().getGrid().isLoaded(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails here if the loop ran out before the grid loaded.
        assertTrue(main.getGridManager().getGrid().isLoaded());
        return main;
    }
}
