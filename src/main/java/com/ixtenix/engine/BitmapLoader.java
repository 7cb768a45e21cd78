package com.ixtenix.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtenix.engine.audio.AudioClip;

import java.io.InputStream;

public final class BitmapLoader {

    public AudioClip clip;
    public float volume;

    public BitmapLoader()
    {
    }

    /**
     * Internal constructor.
     *
     * @param volume The clip's volume to restore.
     * @param clip The clip whose volume changed.
     */
    BitmapLoader(float volume, AudioClip clip)
    {
        this.volume = volume;
        this.clip = clip;
    }

    /**
     * Decode a byte array into bitmap with specified options.
     *
     * @param data
     */
    public final static Bitmap decodeBytes(byte[] data) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inScaled = false;
    	options.inPurgeable = true;
    	options.inInputShareable = true;
    	options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Decode a stream into bitmap with specified options.
     *
     * @param stream
     * @param options
     */
    public final static Bitmap decode(InputStream stream, BitmapFactory.Options options, int offset, int length) {
        Bitmap bmp = null;
        if (options == null)
            options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        bmp = BitmapFactory.decodeStream(stream, null, options);
        return bmp;
    }

    /**
     * Decode a resource into bitmap with specified options.
     *
     * @param resources
     * @param resId
     */
    public final static Bitmap decodeResource(Resources resources, int resId) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inScaled = false;
    	options.inPurgeable = true;
    	options.inInputShareable = true;
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
    	options.inDither = true;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

}
