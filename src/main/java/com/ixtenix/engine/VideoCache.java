/*
 * Holds the scratch directory shared with the encoder. Construction creates .videoCache under the
 * activity's assets directory, deletes the files already in it, and opens sound.pcm for writing;
 * if that open fails, it throws IllegalStateException. writeSamples appends raw bytes, and ffmpeg
 * later reads this PCM file and the numbered frame images from the same directory.
 */
package com.ixtenix.engine;

import android.util.Log;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class VideoCache {
    OutputStream pcmStream;
    File cacheDir;
    File pcmFile;

    VideoCache() {
        File assetsDir = TalkingFriendsApplication.getAssetsDirectoryFor(TalkingFriendsApplication.getActivity());
        cacheDir = new File(assetsDir, ".videoCache");
        if (!cacheDir.exists())
            cacheDir.mkdir();
        // listFiles returns null if the directory cannot be read, and nothing is deleted in that
        // case.
        File[] staleFiles = cacheDir.listFiles();

        if (staleFiles != null) {
            for (File file : staleFiles) {
                file.delete();
            }
        }

        pcmFile = new File(cacheDir, "sound.pcm");
        try {
            // If opening fails, the constructor throws with the underlying cause.
            pcmStream = new FileOutputStream(pcmFile);
        } catch (IOException e) {
            Log.e(VideoRecorder.TAG, "" + e, e);
            throw new IllegalStateException("Cannot open " + pcmFile, e);
        }
    }

    final void writeSamples(byte[] data) {
        try {
            pcmStream.write(data);
        } catch (IOException e) {
            Log.e(VideoRecorder.TAG, "" + e, e);
        }
    }

}
