package com.ixtenix.video.convert;

import android.os.Looper;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.ffmpeg.JFFMPEG;
import com.ixtenix.tomsmessenger.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversionControllerTest {

    static final class Events extends ConversionListener {
        final List<String> seen = new ArrayList<String>();
        final List<Double> progress = new ArrayList<Double>();

        @Override public void onStart() { seen.add("start"); }
        @Override public void onProgress(double p) { progress.add(p); }
        @Override public void onComplete2() { seen.add("complete"); }
        @Override public void onCancel() { seen.add("cancel"); }
    }

    private ActivityController<Main> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void idle(int ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressFollowsTheEncodedFramesUntilComplete() throws Exception {
        controller = Robolectric.buildActivity(Main.class).setup();
        idle(0);
        VideoRecorder recorder = GameEngine.getInstance().getVideoRecorder();
        recorder.currentFrame = 8;
        recorder.setPaused(true);
        final File out = File.createTempFile("conv", ".avi");
        Thread ffmpeg = new Thread() {
            @Override public void run() {
                JFFMPEG.main_ffmpeg(3, new String[] {"-s", "320x480", out.getPath()});
            }
        };
        ffmpeg.start();
        Events events = new Events();
        ConversionController.start2(events);
        for (int i = 0; i < 8; i++) {
            JFFMPEG.addImage(i, new byte[320 * 480 * 2]);
            // the next frame comes once this one's progress is told
            for (int j = 0; j < 100 && events.progress.size() <= i; j++) idle(50);
        }
        JFFMPEG.setIsRunning(2);
        JFFMPEG.setIsRunning(0);
        ffmpeg.join();
        recorder.setPaused(false);
        for (int i = 0; i < 10 && !events.seen.contains("complete"); i++) idle(100);
        assertEquals("[start, complete]", events.seen.toString());
        for (int i = 1; i < events.progress.size(); i++) assertTrue(events.progress.get(i) > events.progress.get(i - 1));
        assertEquals(100.0, events.progress.get(events.progress.size() - 1), 0);
        assertTrue(events.progress.size() > 2);
        assertTrue(out.length() > 8 * 100);
    }

    @Test
    public void cancelTellsTheListenerOnceAndTheRunEndsCancelled() throws Exception {
        controller = Robolectric.buildActivity(Main.class).setup();
        idle(0);
        VideoRecorder recorder = GameEngine.getInstance().getVideoRecorder();
        recorder.setPaused(true);
        Events events = new Events();
        ConversionController.start2(events);
        for (int i = 0; i < 100 && events.seen.isEmpty(); i++) idle(50);
        ConversionController.cancel();
        ConversionController.cancel();
        assertEquals("[start, cancel]", events.seen.toString());
        recorder.setPaused(false);
        for (int i = 0; i < 10 && events.seen.size() < 3; i++) idle(100);
        // The polling thread ends with a cancel of its own, never with complete.
        assertEquals("[start, cancel, cancel]", events.seen.toString());
    }
}
