package com.ixtenix.tomsmessenger;

import android.content.Intent;
import android.os.Environment;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add-on and asset package downloads from a file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AddOnDownloadTest {

    static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** While set, a response stops half way until it is counted down. */
    static volatile CountDownLatch gate;
    HttpServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        files.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = files.get(ex.getRequestURI().getPath());
            if (b == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, b.length);
                OutputStream out = ex.getResponseBody();
                out.write(b, 0, b.length / 2);
                out.flush();
                try {
                    if (gate != null) gate.await();
                } catch (InterruptedException e) {
                }
                out.write(b, b.length / 2, b.length - b.length / 2);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(TalkingFriendsApplication.getAssetsDirectory(), 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        gate = null;
        server.stop(0);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tar of the given name/content pairs, packed with LZMA (the .lzma format). */
    static byte[] tarLzma(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            TarArchiveEntry entry = new TarArchiveEntry(entries[i]);
            entry.setSize(entries[i + 1].length());
            tar.putArchiveEntry(entry);
            tar.write(entries[i + 1].getBytes("UTF-8"));
            tar.closeArchiveEntry();
        }
        tar.close();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        LZMAOutputStream lzma = new LZMAOutputStream(packed, new LZMA2Options(), -1);
        lzma.write(bytes.toByteArray());
        lzma.finish();
        return packed.toByteArray();
    }

    @Test
    public void firstRunAssetPackageIsFetchedUnpackedAndMainRestarts() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        File dir = new File(TalkingFriendsApplication.getAssetsDirectory(), "pack");
        int height = com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader.readAnimationHeight(true);
        files.put("/Pack/Pack" + height + ".tar.lzma",
                tarLzma("animations/bg_new/0.jpg", "frame0", "sounds/16000/new.wav", "RIFF"));

        new ExitOrContinueTask(main, "Title", "Pack", dir, base, "agent", main, 1).startDownload();
        await(main::isFinishing);

        assertEquals("frame0", new String(java.nio.file.Files.readAllBytes(new File(dir, "animations/bg_new/0.jpg").toPath())));
        assertTrue(new File(dir, "sounds/16000/new.wav").exists());
        assertTrue(new File(dir, ".sd").exists());
        assertFalse(new File(dir, "Pack.tar.lzma").exists());
        assertFalse(new File(dir, "Pack.tar").exists());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
    }
}
