/*
 * Tests the camera activity's two ways out. ShotCamera replaces the camera's takePicture so it at
 * once hands a real green JPEG to the JPEG callback. A tap on the shutter should then save that
 * shot as the user background in two sizes and finish with RESULT_OK, while Back should finish
 * with RESULT_CANCELED, no saved image and no camera held. start deletes both image files first,
 * so each test begins without a user background.
 */
package com.ixtenix.tomsmessenger.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.tomsmessenger.background.UserBackground;
import com.ixtenix.tomsmessengerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CamcorderShotTest.ShotCamera.class)
public class CamcorderShotTest {

    /** The camera shadow, handing over a real JPEG as the shot. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Set by the test before the activity starts, and handed over unchanged on every
         * takePicture.
         */
        static byte[] shot;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the JPEG callback synchronously; the shutter and raw callbacks are never
            // called.
            jpeg.onPictureTaken(shot, null);
        }
    }

    /**
     * A plain green image of the given size, compressed as JPEG at quality 90.
     */
    private static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Width x height of the saved user background. */
    public static String size(boolean use480) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the size is read; no pixels are decoded.
        o.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(UserBackground.getUserImageFile(use480));
        BitmapFactory.decodeStream(in, null, o);
        in.close();
        // E.g. "360x640".
        return o.outWidth + "x" + o.outHeight;
    }

    /**
     * Both sizes are deleted so hasUserImage starts false; the extras give the activity a 360 by
     * 640 area.
     */
    private static ActivityController<O7CamcorderActivity> start() {
        UserBackground.getUserImageFile(false).delete();
        UserBackground.getUserImageFile(true).delete();
        Intent intent = new Intent().putExtra("character", "tom").putExtra("width", 360f).putExtra("height", 640f);
        return Robolectric.buildActivity(O7CamcorderActivity.class, intent).setup();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // The touch at (2, 2) lands inside the view's own bounds.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    @Test
    public void theShotBecomesTheUserBackgroundInBothSizes() throws Exception {
        ShotCamera.shot = jpeg(640, 480);
        O7CamcorderActivity activity = start().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // The third child of the container is tapped to take the shot.
        tap(container.getChildAt(2));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.photoFile.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(UserBackground.hasUserImage());
        // A 640x480 shot is saved at the 360 by 640 size the intent gave, and at 320x480 for the
        // 480 variant.
        assertEquals("360x640", size(false));
        assertEquals("320x480", size(true));
        assertTrue(activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("userBackgroundType", false));
        assertEquals("_user", new UserBackground(activity).getResourceName());
        assertEquals("usercamera", new UserBackground(activity).getType());
    }

    @Test
    public void backCancelsWithoutABackground() {
        ActivityController<O7CamcorderActivity> c = start();
        // Back goes through onKeyDown, which should end the activity without taking a shot.
        c.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        assertFalse(UserBackground.hasUserImage());
        // The camera field is null once the activity cancels.
        assertEquals(null, c.get().camera);
    }
}
