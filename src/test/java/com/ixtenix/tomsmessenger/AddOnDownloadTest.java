/*
 * Tests, under Robolectric, how the app fetches and installs downloaded content: the first-run
 * asset package, bought add-ons and characters, extra backgrounds, and an install cancelled
 * mid-download. Before each test a fresh HttpServer starts on a free loopback port and serves
 * bytes from the static files map by request path. Tests fill that map with archives built in
 * memory (tar packed with LZMA, or zip) and point the app at the server through the "dlBaseUrl"
 * preference or a base URL argument. Downloads finish on other threads, so await pumps the main
 * looper and polls until the expected state appears. The gate latch can hold any response half
 * way.
 */
package com.ixtenix.tomsmessenger;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.ResponseHandler;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.animation.PlainAnimation;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnState;
import com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader;
import com.ixtenix.talkingfriends.addondownload.AddOnInstallState;
import com.ixtenix.tomsmessenger.character.AddOnCharacter;
import com.ixtenix.tomsmessengerfree.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add-ons from a catalogue the test stores and the asset package, downloaded from a file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AddOnDownloadTest {

    /**
     * Keyed by request path with its leading slash, e.g. "/Pack/Pack480.tar.lzma"; a missing key
     * makes the server answer 404, which the character test uses to make a download fail.
     * Concurrent because the server's threads read it while the test thread writes, and cleared
     * before each test so no package carries over.
     */
    static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** While set, a response stops half way until it is counted down. */
    static volatile CountDownLatch gate;
    /**
     * Started fresh in startServer and stopped in stopServer, so each test gets its own port.
     */
    HttpServer server;
    /**
     * Always ends with "/"; servePackage relies on that when it cuts base.length() - 1 characters,
     * keeping the slash so the map key starts with "/".
     */
    String base;
    Main main;
    /** Catalogue entries (' for "), completed by each test. */
    static final String CATEGORY = "{'categoryFolder':'c','description':'d','hidden':false,'iconUrl':'png','position':0,"
            + "'showIndexList':false,'categoryId':'";
    /**
     * CATEGORY stops inside the categoryId value and ADDON ends with a comma, so each test appends
     * its own id fields and the closing "}" to form a complete entry.
     */
    static final String ADDON = "{'animationUrls':'1.zip','buyAgainDiscount':0,'conflictClasses':['head'],'description':'d',"
            + "'iconFolder':'i','iconUrl':'png','onClickUrl':'','position':1,'previewFolder':'p','previewOffUrl':'png',"
            + "'previewOnUrl':'png','thumbnailUrl':'png','price':0,'returnDiscount':50,'z':1,";

    /**
     * Where installed add-on files land; the tests check these paths with ".sd" appended, which is
     * the name the installed files get.
     */
    static File installed(String path) {
        return new File(TalkingFriendsApplication.getAssetsDirectory(), "animations/" + path);
    }

    @Before
    public void startServer() throws Exception {
        files.clear();
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the path is looked up, so a query string on the request does not change which
            // bytes are served.
            byte[] b = files.get(ex.getRequestURI().getPath());
            if (b == null) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(404, -1);
            } else {
                // Declaring the full length first means the client sees an incomplete body until
                // the second half is written.
                ex.sendResponseHeaders(200, b.length);
                OutputStream out = ex.getResponseBody();
                // First half, rounded down: a 5-byte body sends 2 bytes here and the other 3 after
                // the gate.
                out.write(b, 0, b.length / 2);
                // Flushing delivers the first half while the handler may block, so the app can
                // report DOWNLOADING before the response ends.
                out.flush();
                try {
                    // A null gate means no hold; the volatile field is read once per response.
                    if (gate != null) gate.await();
                } catch (InterruptedException e) {
                }
                // Writes from the midpoint to the end: for 5 bytes, offset 2 and length 3.
                out.write(b, b.length / 2, b.length - b.length / 2);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A mounted card and 100000 blocks registered for both storage roots let the app's storage
        // and free-space checks pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(TalkingFriendsApplication.getAssetsDirectory(), 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        // The gate is static and outlives the test, so it is reset here; otherwise a latch left by
        // the cancel test would hold later responses.
        gate = null;
        server.stop(0);
    }

    /**
     * Runs up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
     * callbacks posted from download threads run; the final assert fails the test if the condition
     * never became true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tar of the given name/content pairs, packed with LZMA (the .lzma format). */
    static byte[] tarLzma(String... entries) throws Exception {
        // Entries come in name/content pairs; an odd count throws ArrayIndexOutOfBoundsException
        // when it reads entries[i + 1].
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            TarArchiveEntry entry = new TarArchiveEntry(entries[i]);
            // The size comes from the String length, which equals the UTF-8 byte count only for
            // ASCII content, as in these tests.
            entry.setSize(entries[i + 1].length());
            tar.putArchiveEntry(entry);
            tar.write(entries[i + 1].getBytes("UTF-8"));
            tar.closeArchiveEntry();
        }
        tar.close();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // A size of -1 means the uncompressed size is unknown, so the stream is closed by an
        // end-of-stream marker.
        LZMAOutputStream lzma = new LZMAOutputStream(packed, new LZMA2Options(), -1);
        lzma.write(bytes.toByteArray());
        // finish flushes the compressed data and writes that marker into packed.
        lzma.finish();
        return packed.toByteArray();
    }

    @Test
    public void firstRunAssetPackageIsFetchedUnpackedAndMainRestarts() throws Exception {
        main = Robolectric.buildActivity(Main.class).setup().get();
        File dir = new File(TalkingFriendsApplication.getAssetsDirectory(), "pack");
        // The package name carries the animation height, e.g. a height of 480 makes the app
        // request "/Pack/Pack480.tar.lzma".
        int height = AbstractAddOnDownloader.readAnimationHeight(true);
        files.put("/Pack/Pack" + height + ".tar.lzma",
                tarLzma("animations/bg_new/0.jpg", "frame0", "sounds/16000/new.wav", "RIFF"));

        // The test waits until Main is finishing, because a finished unpack ends with Main
        // restarting itself.
        new ExitOrContinueTask(main, "Title", "Pack", dir, base, "agent", main, 1).startDownload();
        await(main::isFinishing);

        assertEquals("frame0", new String(Files.readAllBytes(new File(dir, "animations/bg_new/0.jpg").toPath())));
        assertTrue(new File(dir, "sounds/16000/new.wav").exists());
        // The ".sd" marker is written in the target folder, and the downloaded archive and the
        // intermediate tar are removed.
        assertTrue(new File(dir, ".sd").exists());
        assertFalse(new File(dir, "Pack.tar.lzma").exists());
        assertFalse(new File(dir, "Pack.tar").exists());
        // The restart shows up as the next activity Main started.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
    }

    /** Stores a catalogue of a hat for tom and an add-on character "cat" sold in the store, then starts Main. */
    Main start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The category list goes into the "prefs" file with ' replaced by ", and "myitems" heads
        // it so bought add-ons have a category to join.
        app.getSharedPreferences("prefs", 0).edit().putString("dlBaseUrl", base)
                .putString("grid.addOnCategoryList", ("[" + CATEGORY + "myitems'}," + CATEGORY + "hats'}," + CATEGORY
                        + "characters'}]").replace('\'', '"')).commit();
        // The add-on list is written as the private file "grid.addOnList"; the hat is limited to
        // tom and the cat carries the iapId "cat.iap" that the purchase response names later.
        OutputStream out = app.openFileOutput("grid.addOnList", 0);
        out.write(("[" + ADDON + "'addOnId':'hat','animationFolder':'hats','categories':['hats'],'compatibleCharacters':'tom'},"
                + ADDON + "'addOnId':'cat','animationFolder':'chars','categories':['characters'],'iapId':'cat.iap',"
                + "'iapPrice':'$1'}]").replace('\'', '"').getBytes("UTF-8"));
        out.close();
        // Kept in the main field because addOn and servePackage read their data through it.
        return main = Robolectric.buildActivity(Main.class).setup().get();
    }

    AddOn addOn(String id) {
        // A plain map lookup, so an id missing from the catalogue gives null.
        return main.getAddOnManager().getAddOns().get(id);
    }

    /** Serves the add-on's package at the URL the store names: a zip of the given name/content pairs and their folders. */
    void servePackage(AddOn addOn, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        Set<String> dirs = new HashSet<String>();
        for (int i = 0; i < entries.length; i += 2) {
            // Walks each "/" after the first character, so "default/hat/0.png" adds "default/" and
            // then "default/hat/"; the dirs set stops a folder from being added twice, which
            // ZipOutputStream rejects with a ZipException.
            for (int j = entries[i].indexOf('/'); j > 0; j = entries[i].indexOf('/', j + 1)) {
                if (dirs.add(entries[i].substring(0, j + 1))) zip.putNextEntry(new ZipEntry(entries[i].substring(0, j + 1)));
            }
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        files.put(main.addOnUrlBuilder.animationUrl(addOn, null).substring(base.length() - 1), bytes.toByteArray());
    }

    @Test
    public void boughtAddOnIsDownloadedInstalledAndItsFramesLoadInTheCharactersAnimation() throws Exception {
        start();
        AddOn hat = addOn("hat");
        assertEquals(AddOnState.NOT_BOUGHT, hat.getState());
        // The hat's price is 0, so buying it takes effect at once and puts it into "myitems".
        main.getAddOnManager().buy(hat);
        assertEquals(AddOnState.BOUGHT_NOT_INSTALLED, hat.getState());
        assertTrue(hat.getCategoryMap().containsKey("myitems"));

        // The package adds a coords file next to the frame.
        servePackage(hat, "default/hat/0.png", "png", "default/hat/coordsIpad.csv", "10,20\n");
        main.getAddOnManager().install(hat);
        await(() -> hat.getState() == AddOnState.READY);
        assertTrue(installed("default/hat/0.png.sd").exists());

        main.getAddOnManager().enable(hat);
        assertEquals(AddOnState.ENABLED, hat.getState());
        // An empty anonymous subclass gives a PlainAnimation to load "tom_nono" with.
        PlainAnimation talk = new PlainAnimation() {
        };
        talk.loadAnimation("tom_nono").playAll();
        // Frame 0 of the played animation should carry the enabled hat's single frame.
        List<FrameData> frames = talk.getAddOnFrames(0);
        assertEquals(1, frames.size());
        assertTrue(frames.get(0).getFilename(), frames.get(0).getFilename().endsWith("default/hat/0.png"));
    }

    @Test
    public void characterPurchaseDownloadsItAndAFailedDownloadShowsTheErrorAndRetries() throws Exception {
        start();
        AddOn cat = addOn("cat");
        AddOnCharacter character = AddOnCharacter.fromAddOn(cat);
        main.getCharacterPreview().showCharacterInfo(character);
        View buy = main.findViewById(R.id.characterBuyButtonBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // Clicking buy goes through the store's billing, which Robolectric does not provide.
        buy.performClick();
        // Without the store's billing a dialog says so and nothing is bought.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AddOnState.NOT_BOUGHT, cat.getState());

        // The store reports the purchase; the package is missing on the server, so the download fails.
        ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "cat.iap", "order-1", 1000L, null);
        // The package for the cat is not yet in files, so the request gets 404.
        await(() -> cat.getState() == AddOnState.INSTALL_ERROR);
        assertEquals(main.getString(R.string.character_install_error), ShadowToast.getTextOfLatestToast());
        View download = main.findViewById(R.id.characterBuyButtonDownload);
        assertEquals(View.VISIBLE, download.getVisibility());

        servePackage(cat, "default/cat/0.png", "png");
        // The retry runs from the download button the error made visible.
        download.performClick();
        await(() -> cat.getState() == AddOnState.READY);
        assertTrue(installed("default/cat/0.png.sd").exists());
    }

    @Test
    public void extraBackgroundsListedInThePreferencesAreDownloadedInBothSizes() throws Exception {
        // The high-size name uses the device's animation height; the low size is always requested
        // at 480.
        files.put("/background/beach2.day." + AbstractAddOnDownloader.readAnimationHeight(true) + ".a.jpg", "high".getBytes());
        files.put("/background/beach2.day.480.a.jpg", "low".getBytes());
        // The list is stored before Main is built so it is picked up at start-up.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putString("dlBaseUrl", base)
                .putString("additionalBackgrounds", "[\"beach2.day\"]").commit();
        main = Robolectric.buildActivity(Main.class).setup().get();

        // Done when "beach2.day" has been turned into the stored id "beach2".
        await(() -> "beach2".equals(main.getSharedPreferences("prefs", 0).getString("additionalBackgroundIds", null)));
        assertEquals("high", new String(Files.readAllBytes(installed("bg_beach2/beach2.day.jpg.sd").toPath())));
        assertEquals("low", new String(Files.readAllBytes(installed("bg_beach2_480/beach2.day.jpg.sd").toPath())));
    }

    @Test
    public void cancelledInstallLeavesNothingInstalled() throws Exception {
        start();
        AddOn hat = addOn("hat");
        main.getAddOnManager().buy(hat);
        servePackage(hat, "default/hat/0.png", "png");
        // Set before install, so the package response stops after its first half.
        gate = new CountDownLatch(1);
        main.getAddOnManager().install(hat);
        // DOWNLOADING is seen while the server is held at the gate.
        await(() -> hat.getState() == AddOnState.DOWNLOADING);

        main.getAddOnManager().cancelInstall(hat);
        // the cancel reaches the download on the main thread, before the server answers
        ShadowLooper.idleMainLooper();
        // The server finishes the response only after the cancel has been processed.
        gate.countDown();
        await(() -> hat.getState() == AddOnState.BOUGHT_NOT_INSTALLED);
        // Gives the download thread time to write anything it still would, so the next check would
        // catch leftover files.
        Thread.sleep(200);
        assertFalse(installed("default/hat").exists());
        assertEquals(AddOnInstallState.NOT_INSTALLED,
                main.getAddOnManager().getAddOnDownloader().getInstallState(hat));
    }
}
