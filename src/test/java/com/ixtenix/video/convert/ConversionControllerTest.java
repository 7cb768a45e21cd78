/*
 * Robolectric test of ConversionController's cancel path while the engine's video recorder is
 * flagged as still encoding. Events records each listener callback by name in arrival order. idle
 * lets real time pass for background threads, then drains the main looper so callbacks posted
 * there are delivered. Two cancel calls must give exactly one cancel callback, and clearing the
 * encoding flag must bring one more.
 */
package com.ixtenix.video.convert;

import android.os.Looper;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.tomsmessenger.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversionControllerTest {

    /**
     * Records callback names in call order, so one toString comparison checks both which events
     * came and their order.
     */
    static final class Events extends ConversionListener {
        final List<String> seen = new ArrayList<String>();

        @Override public void onStart() { seen.add("start"); }
        @Override public void onComplete2() { seen.add("complete"); }
        @Override public void onCancel() { seen.add("cancel"); }
    }

    private ActivityController<Main> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Sleeping first gives background threads real time to advance; idle then runs the tasks
     * already queued on the main looper, so callbacks posted there reach the listener.
     */
    static void idle(int ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelTellsTheListenerOnceAndTheRunEndsCancelled() throws Exception {
        controller = Robolectric.buildActivity(Main.class).setup();
        idle(0);
        VideoRecorder recorder = GameEngine.getInstance().getVideoRecorder();
        // With encoding flagged on, the run stays open until the flag is cleared further down, so
        // the cancels reach it while it is still running.
        recorder.setEncoding(true);
        Events events = new Events();
        ConversionController.start2(events);
        // Polls up to 100 times at 50 ms, about five seconds, until the start callback arrives.
        for (int i = 0; i < 100 && events.seen.isEmpty(); i++) idle(50);
        ConversionController.cancel();
        ConversionController.cancel();
        // No looper drain comes between the cancels and this check, so the single cancel arrived
        // without waiting on the main looper, and the repeated call added none.
        assertEquals("[start, cancel]", events.seen.toString());
        recorder.setEncoding(false);
        // Up to ten waits of 100 ms, about one second, for the third event.
        for (int i = 0; i < 10 && events.seen.size() < 3; i++) idle(100);
        // The polling thread ends with a cancel of its own, never with complete.
        assertEquals("[start, cancel, cancel]", events.seen.toString());
    }
}
