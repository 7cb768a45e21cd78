/*
 * Saves a rendered frame as the thumbnail image when the frame listener reports event 0; other
 * event IDs are ignored.
 */
package com.ixtenix.tomsmessenger.media;

import android.graphics.Bitmap;
import android.util.Log;

import com.ixtenix.engine.FrameListener;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Thumbnail/poster saver listener.
 */
/* package */final class PosterSaver implements FrameListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onFrame(int eventId, Bitmap bm) {

        if (eventId == 0) {
            try {
                File file = TalkingFriendsApplication.getThumbnailFile();
                // The old file is removed first; the result of delete is not checked.
                file.delete();
                FileOutputStream fos = new FileOutputStream(file);

                try {
                    // JPEG at quality 50 keeps the thumbnail small; the finally block closes the
                    // stream even if compression throws.
                    bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                } finally {
                    fos.close();
                }

            } catch (Exception e) {
                // Catch all errors.
                Log.e(GameState.TAG, "Cannot write poster image", e);
            }
        }
    }
}
