/*
 * Runs Main through its real lifecycle under Robolectric and checks the engine end to end: the tap
 * animation with its rendered pixels, the main state refusing an unknown action, and WAV playback.
 * Each test calls start, which idles the main looper past the splash. until then polls while the
 * engine's own threads work, until they reach the state under test. The GameEngine singleton and
 * the static TrackShadow.written are shared by every test, and the After method tears down the
 * activity each time.
 */
package com.ixtenix.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixtenix.engine.animation.AnimationTask;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.audio.WavSoundSample;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.animation.NoAnimation;
import com.ixtenix.tomsmessenger.animation.SpeakingAnimation;
import com.ixtenix.tomsmessengerfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas really draw into Bitmap pixels, which getPixel needs, and the
 * shadow catches what AudioTrack is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineTest.TrackShadow.class)
public class EngineTest {

    /** Takes the samples a static track is given, as the device's track would. */
    @Implements(AudioTrack.class)
    public static class TrackShadow extends ShadowAudioTrack {
        /**
         * Holds only the latest write, because each call replaces it; it is read right after a
         * clip plays.
         */
        static short[] written;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies just the range offset to offset+size, so later reuse of the caller's buffer
            // leaves it unchanged; returning size reports every sample as written.
            written = Arrays.copyOfRange(data, offset, offset + size);
            return size;
        }
    }

    /** A surface whose canvas draws into a bitmap; notes the frames drawn before each draw. */
    static class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        /**
         * Synchronized because the draws that add names can come from an engine thread while the
         * test thread reads the list.
         */
        final List<String> drawn = Collections.synchronizedList(new ArrayList<String>());
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        /**
         * Every lock hands out a canvas on the same bitmap, so after a draw the bitmap holds the
         * newest frame.
         */
        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) {
            // Notes the top (last) frame's owner class and file, e.g. "NoAnimationTask
            // animations/tom_nono/0.png"; it notes nothing while the engine has no frames.
            List<FrameData> frames = GameEngine.getInstance().getLastFrames();
            if (frames != null) {
                FrameData top = frames.get(frames.size() - 1);
                drawn.add(top.owner.getClass().getSimpleName() + " " + top.getFilename());
            }
        }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 480); }
        public Surface getSurface() { return null; }
    }

    private ActivityController<Main> controller;

    @After
    public void stop() {
        // controller is null if a test failed before start built it; pause also stops the engine
        // and recorder through Main's onPause.
        if (controller != null) controller.pause().stop().destroy();
    }

    private Main start() {
        // setup runs create, start and resume, so the tasks that onCreate and onResume post are
        // queued.
        controller = Robolectric.buildActivity(Main.class).setup();
        // past the splash, which hides before the main state is set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    /** Runs the UI thread's queue until the condition holds (engine threads run meanwhile). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline, after which the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the UI tasks posted so far, and the sleep gives the engine threads time to
            // move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static AnimationTask current() {
        return GameEngine.getInstance().messageLooper.getHandler().currentTask;
    }

    @Test
    public void aTouchOnTheCharacterPlaysItsNoFramesAndThenItIdlesAgain() throws Exception {
        Main main = start();
        final BitmapHolder holder = new BitmapHolder();
        // The engine draws through this view, so its frames land in holder's bitmap and list.
        GameEngine.getInstance().setView(new SurfaceView(main) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        });
        until(() -> current() instanceof SpeakingAnimation && main.findViewById(R.id.background).getVisibility() == View.GONE);

        View scene = main.findViewById(R.id.mainScene);
        long t = SystemClock.uptimeMillis();
        // A down and an up at 160,200, 50 ms apart, make a single tap on the scene.
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));

        // Waits until at least one NoAnimationTask frame was drawn and the idle animation is both
        // running and the last one drawn again.
        until(() -> holder.drawn.toString().contains("NoAnimationTask") && current() instanceof SpeakingAnimation
                && holder.drawn.get(holder.drawn.size() - 1).startsWith("SpeakingAnimationTask"));
        List<String> shown = new ArrayList<String>();
        // A frame stays up for several draws, so the names are deduplicated, keeping the order
        // each was first drawn in.
        for (String name : holder.drawn) {
            if (name.startsWith("NoAnimationTask") && !shown.contains(name)) shown.add(name);
        }
        assertEquals(Arrays.asList("NoAnimationTask animations/tom_nono/0.png", "NoAnimationTask animations/tom_nono/1.png",
                "NoAnimationTask animations/tom_nono/2.png"), shown);
        // the idle character (a red disc centred at 20,42 of its 40x60 frame) is drawn over the background
        float w = main.displayMetrics.widthPixels, h = main.displayMetrics.heightPixels, scale = Math.max(w / 40, h / 60);
        // The 40x60 frame is scaled to cover the screen and centred. On a 320x480 screen the scale
        // is max(8, 8) = 8 and both offsets are 0, so the disc centre falls at (160, 336).
        assertEquals(0xFFFF0000, holder.bitmap.getPixel((int) ((w - 40 * scale) / 2 + 20 * scale), (int) ((h - 60 * scale) / 2 + 42 * scale)));
        int corner = holder.bitmap.getPixel(5, 5);
        // The corner shows the background, which must be clearly blue.
        assertTrue(Color.blue(corner) > Color.red(corner) + 50);
    }

    @Test
    public void theMainStateRejectsAnUnknownAction() throws Exception {
        Main main = start();
        until(() -> current() instanceof SpeakingAnimation);
        try {
            // The action number is one the main state has no case for; it must throw and leave the
            // current state unchanged.
            Main.getStateMachine().fireAction(99);
            fail();
        } catch (IllegalStateException expected) {
        }
        assertSame(main.getMainState(), Main.getStateMachine().getCurrentState());
    }

    @Test
    public void aSoundClipIsReadFromItsWavAndPlayed() throws Exception {
        start();
        // Clips are ready only once the engine's preload has set soundsLoaded.
        until(() -> GameEngine.getInstance().soundsLoaded);
        WavSoundSample clip = GameEngine.getInstance().sampleCache.getClips().get("tom_end");
        clip.play();

        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("sounds/16000/tom_end.wav");
        byte[] wav = new byte[in.available()];
        in.read(wav);
        // Skips the 44-byte header and reads 16-bit little-endian samples. The low byte is masked
        // to unsigned and the high byte keeps its sign, so bytes 0x34,0x12 give 0x1234 and
        // 0xFF,0xFF give -1.
        short[] expected = new short[(wav.length - 44) / 2];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (short) ((wav[44 + 2 * i] & 255) | (wav[45 + 2 * i] << 8));
        }
        // The shadow's last write must hold the whole clip, so play passes every sample to the
        // track in one write.
        assertArrayEquals(expected, TrackShadow.written);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, clip.track.getPlayState());
    }
}
