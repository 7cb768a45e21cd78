package com.ixtenix.tomsmessenger.media;

import android.os.Looper;

import com.ixtenix.talkingfriends.DialogsAndInfoTest;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** A message recorded through Main as a user records one: the record button, a voice, the record button again. */
public final class MessageRecording {

    /** The microphone at real pace: silent until spoken to, then 1.5 s of a 200 Hz voice after 0.2 s. */
    public static final class Voice implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Long.MAX_VALUE means never spoken to. The test thread sets the marker MAX_VALUE - 1,
         * which the reading thread turns into its current position, so the field is volatile for
         * that thread to see the write.
         */
        volatile long from = Long.MAX_VALUE;
        long pos;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            try {
                // Sleeping size / 16000 s keeps a real pace of 16000 samples a second; for
                // example, 1600 samples take 100 ms.
                Thread.sleep(size * 1000L / 16000);
            } catch (InterruptedException e) {
            }
            if (from == Long.MAX_VALUE - 1) from = pos;
            for (int i = 0; i < size; i++, pos++) {
                // 3200 samples are 0.2 s of delay and 24000 are 1.5 s of voice. While unspoken, a
                // pos below 3199 makes this wrap to a large positive t (pos 0 gives Long.MAX_VALUE
                // - 3198), which the >= 24000 bound still keeps silent.
                long t = pos - from - 3200;
                data[offset + i] = t < 0 || t >= 24000 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * 200 * t / 16000.0));
            }
            return size;
        }
    }

    private MessageRecording() {
    }

    public static void idle(int ms) throws InterruptedException {
        // Real time comes first for the worker threads, then the main looper runs what they
        // posted.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void press(Main main, int id) {
        DialogsAndInfoTest.tap(main.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts Main with the voice as its microphone and waits past the splash. */
    public static ActivityController<Main> start(Voice voice) throws InterruptedException {
        ShadowAudioRecord.setSource(voice);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // past the splash, which hides before the main state is set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Real time for the threads that start with Main; the looper time above doesn't pass for
        // them.
        idle(1000);
        return controller;
    }

    /**
     * Starts Main, hands it to beforeRecording (when not null), speaks for 2.5 s of recording and returns once the
     * message video is written.
     */
    public static ActivityController<Main> record(Consumer<Main> beforeRecording) throws InterruptedException {
        Voice voice = new Voice();
        ActivityController<Main> controller = start(voice);
        if (beforeRecording != null) beforeRecording.accept(controller.get());
        press(controller.get(), R.id.recorderButton);
        // Set after the record press, so the voice begins 0.2 s into the recording and ends at 1.7
        // s, leaving 0.8 s of silence before the stop.
        voice.from = Long.MAX_VALUE - 1;
        idle(2500);
        press(controller.get(), R.id.recButton);
        // Waits up to 300 × 100 ms = 30 s for the video file to get content.
        for (int i = 0; i < 300 && !(TalkingFriendsApplication.getVideoFile().length() > 0); i++) {
            idle(100);
        }
        return controller;
    }
}
