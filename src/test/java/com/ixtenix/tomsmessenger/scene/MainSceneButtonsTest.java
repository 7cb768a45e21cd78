/*
 * Drives the buttons of Main's scene and checks their effects. The character and background
 * buttons step through their lists, and a second Main instance must start with the stored choice.
 * The camera button is hidden unless the device reports a camera feature; when shown, it starts
 * the camcorder with the character and height as extras. The gallery button starts a chooser for
 * result, and an accepted image is saved as the user background in two sizes. A cancelled pick
 * must save nothing, even if a result arrives later. Each test deletes both user image files
 * first, so no image is left over from an earlier test.
 */
package com.ixtenix.tomsmessenger.scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.activity.CamcorderShotTest;
import com.ixtenix.tomsmessenger.activity.O7CamcorderActivity;
import com.ixtenix.tomsmessenger.background.UserBackground;
import com.ixtenix.tomsmessengerfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSceneButtonsTest {

    @Before
    public void noUserImage() {
        // Both sizes are removed, because either file left over from an earlier pick could make
        // hasUserImage true.
        UserBackground.getUserImageFile(false).delete();
        UserBackground.getUserImageFile(true).delete();
    }

    private static Main start() {
        // The main looper is advanced 2 seconds of its clock, without waiting in real time.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // past the splash, which hides before the main state is set
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    private static void press(Main main, int id) {
        View v = main.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same time and point (1,1), which reads as a tap; the idle
        // afterwards runs any work the click posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String character(Main main) {
        return main.getDataStore2().getCurrent().getId();
    }

    private static String background(Main main) {
        return main.getDataModel().getCurrent().getId();
    }

    @Test
    public void characterAndBackgroundButtonsMoveOnAndTheChoiceSurvivesARestart() {
        Main main = start();
        assertEquals("tom", character(main));
        assertEquals("beach", background(main));
        // One character press goes from "tom" to "ben"; two background presses go from "beach" to
        // "loveletters".
        press(main, R.id.characterButton);
        press(main, R.id.backgroundButton);
        press(main, R.id.backgroundButton);
        assertEquals("ben", character(main));
        assertEquals("loveletters", background(main));

        // A fresh Main instance must read back the choice stored by the first one.
        Main again = start();
        assertEquals("ben", character(again));
        assertEquals("loveletters", background(again));
        press(again, R.id.characterButton);
        assertEquals("tom", character(again));
    }

    @Test
    public void theCameraButtonOpensTheCamcorderForTheCharacterOnlyWithACamera() {
        // By default the shadow package manager reports no camera feature, so the button is GONE.
        assertEquals(View.GONE, start().findViewById(R.id.cameraButton).getVisibility());

        // The feature is turned on before a new Main starts, since the first Main has already set
        // its button's visibility.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Main main = start();
        press(main, R.id.cameraButton);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(O7CamcorderActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("tom", camera.getStringExtra("character"));
        // The height extra must equal main.rawHeight exactly (delta 0).
        assertEquals(main.rawHeight, camera.getFloatExtra("height", 0), 0f);
    }

    /**
     * Writes a solid blue JPEG of the given size at quality 90 to picked.jpg in the cache dir,
     * replacing any earlier one, and returns its file Uri.
     */
    private static Uri jpegFile(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(f);
    }

    @Test
    public void aPickedImageBecomesTheUserBackgroundInBothSizes() throws Exception {
        Main main = start();
        press(main, R.id.galleryButton);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(300, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        // The result goes to Main's onActivityResult; the idle lets any work it posted to the main
        // looper finish before the checks.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(jpegFile(800, 600)));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(UserBackground.hasUserImage());
        // The small copy is 320x480 whatever the source size (here 800x600), and the large copy
        // matches the display's pixel size.
        assertEquals("320x480", CamcorderShotTest.size(true));
        DisplayMetrics m = main.getResources().getDisplayMetrics();
        assertEquals(m.widthPixels + "x" + m.heightPixels, CamcorderShotTest.size(false));
        assertEquals("userphoto", new UserBackground(main).getType());
    }

    @Test
    public void aCancelledPickSavesNothingAndLaterResultsAreNotTaken() throws Exception {
        Main main = start();
        press(main, R.id.galleryButton);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A result for the same request arriving after the cancel must be ignored, so no image
        // file appears.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(jpegFile(80, 60)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(UserBackground.getUserImageFile(false).exists());
        assertFalse(UserBackground.hasUserImage());
    }
}
