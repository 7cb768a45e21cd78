/*
 * Passes each captured buffer to the engine's SoundTouchProcessor. Once the processor is both
 * started and ready, it flushes the processor for playback and tells the current state that audio
 * playback began. getLevel turns a raw sensitivity value into a level from 3 to 15, with a random
 * value for low input. Two static helpers read a contact photo and the first row of a cursor
 * column.
 */
package com.ixtenix.engine.audio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.statemachine.StateMachine;

import org.springframework.util.Assert;

import java.io.InputStream;

public final class DefaultAudioSink implements AudioSink {
    
    private AudioEngine engine;
    
    public DefaultAudioSink() {
    }
    
    public DefaultAudioSink(AudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public final int getBufferFactor() {
        return 15;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void reset() {}

    @Override
    public final void onSamples(short[] samples) {
        engine.player.processSamples(samples, samples.length);
        if (engine.isActive()) {
            synchronized (this) {
                StateMachine.getInstance();
            }

            if (engine.isReady()) {
                engine.startPlayback();

                synchronized (this) {}
                StateMachine.getInstance().getCurrentState().onAudioPlayback();
                StateMachine.getInstance();
            }
        }
    }
    
    /**
     * Below 4000 the level is 0, which falls through to a random value. From 4000 to 10023 it is
     * sensitivity / 1024, i.e. 3 to 9. Above that, each 4400 adds one level from 10, so 20000
     * gives 10 + 9976 / 4400 = 12, capped at 15.
     */
    @Override
    public final int getLevel(int sensitivity) {
        int level = 0;
        if (sensitivity < 4000) {
            level = 0;
        } else if (sensitivity < 4000 + 6024) {
            level = (int) (Math.abs(sensitivity) / 1024);
        } else {
            level = ((Math.abs(sensitivity) - (4000 + 6024)) / 4400) + 10;
            if (level > 15)
                level = 15;
        }
        
        if (level < 3)
            return GameEngine.getInstance().randomInt();
        
        return level;
    }

    public static Bitmap loadContactPhoto(Context context, Uri uri) {
        Bitmap img = null;
        // Any exception is swallowed, and the method then returns null.
        try {
            Uri lookupUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), uri);
            InputStream contactStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), lookupUri);
            img = BitmapFactory.decodeStream(contactStream);
        } catch (Exception e) {}
        return img;
    }
    
    public static String readColumn(Cursor cursor, String columnName) {
        // Spring's Assert throws IllegalArgumentException for a null or blank column name. A null
        // cursor returns null; otherwise only the first row is read, and the cursor is closed even
        // when the column is missing.
        Assert.hasText(columnName, "columnName must not be empty");
        if (cursor == null) {
            return null;
        }
        String result = null;
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
