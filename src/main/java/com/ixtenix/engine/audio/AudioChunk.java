/*
 * Holds one array of PCM samples for the recording queue, and separately turns an image picked by
 * URI into the saved user background. saveBackgroundImage decodes the image (downsampled when it
 * is larger than the target), rotates it when asked, center-crops it with scaleToFill to the full
 * size and writes a JPEG. It then crops that result again to a 320x480 thumbnail in a second file.
 * The isLandscape flag is stored in shared preferences at the end, even when either save step
 * failed.
 */
package com.ixtenix.engine.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.ixtenix.engine.BitmapLoader;
import com.ixtenix.tomsmessenger.background.UserBackground;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * An encapsulation of a single set of PCM samples, to be used with the recording queue
 */
public final class AudioChunk {
    /**
     * The array passed to the constructor is stored without a copy, so later writes to it show up
     * here.
     */
    public short[] samples;

    public AudioChunk() {
    }

    public static void saveBackgroundImage(Context context, Uri uri, float totalImageWidth, float totalImageHeight, boolean isLandscape) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            // An unreadable URI ends the call before any file, bitmap or preference is touched.
            return;
        }

        UserBackground.getUserImageFile(false).getParentFile().mkdirs();

        Bitmap scaledBitmap = null;

        try {
            BitmapFactory.Options testOptions = new BitmapFactory.Options();
            testOptions.inJustDecodeBounds = true;
            BitmapLoader.decode(inputStream, testOptions, 0, 0);

            // If either dimension is above the target, both are halved on decode: a 2000x3000
            // image with a 1080x1920 target decodes as 1000x1500, and no larger factor is used.
            if (testOptions.outWidth > totalImageWidth || testOptions.outHeight > totalImageHeight)
                testOptions.inSampleSize = 2;

            testOptions.inJustDecodeBounds = false;
            // A second stream is opened because the bounds pass has already read from the first
            // one.
            bitmap = BitmapLoader.decode(context.getContentResolver().openInputStream(uri), testOptions, 0, 0);

            if (bitmap.getWidth() > bitmap.getHeight() && isLandscape) {
                // Rotate landscape images to portrait
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            scaledBitmap = scaleToFill(bitmap, Math.round(totalImageWidth), Math.round(totalImageHeight));

            FileOutputStream backgroundStream = new FileOutputStream(UserBackground.getUserImageFile(false));
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, backgroundStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            bitmap.recycle();
        }

        try {
            UserBackground.getUserImageFile(true).getParentFile().mkdirs();

            int smallWidth = 320;
            int smallHeight = 480;

            // The thumbnail is cropped from the full-size result, not the original; if the first
            // block failed, scaledBitmap is null here and the call throws into the catch below.
            scaledBitmap = scaleToFill(scaledBitmap, smallWidth, smallHeight);
            FileOutputStream thumbnailStream = new FileOutputStream(UserBackground.getUserImageFile(true));
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, thumbnailStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("userBackgroundType", isLandscape);
        editor.commit();
    }

    /**
     * Scales by the larger of the two ratios so the image covers the whole target, then centers it
     * so the overflow is cut equally on both sides. For a 1000x500 source and a 320x480 target,
     * scale is max(0.32, 0.96) = 0.96, giving 960x480 drawn at x offset -320.
     */
    private static Bitmap scaleToFill(Bitmap srcBm, int wantedWidth, int wantedHeight) {
        int srcWidth = srcBm.getWidth();
        int srcHeight = srcBm.getHeight();

        float scaleWidth = ((float) wantedWidth) / srcWidth;
        float scaleHeight = ((float) wantedHeight) / srcHeight;

        float scale = Math.max(scaleWidth, scaleHeight);

        float scaledWidth = scale * srcWidth;
        float scaledHeight = scale * srcHeight;

        float offsetX = (wantedWidth - scaledWidth) / 2;
        float offsetY = (wantedHeight - scaledHeight) / 2;

        RectF dstRect = new RectF(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);

        Bitmap dstBm = Bitmap.createBitmap(wantedWidth, wantedHeight, srcBm.getConfig());
        Canvas dstCanvas = new Canvas(dstBm);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        dstCanvas.drawBitmap(srcBm, null, dstRect, paint);

        return dstBm;
    }

    public AudioChunk(short[] samples) {
        this.samples = samples;
    }
}
