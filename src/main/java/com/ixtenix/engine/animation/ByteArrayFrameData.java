/*
 * Frame data whose content is a byte array given at construction. readBytes ignores the context
 * and returns that same array, so no asset is opened. A null array is rejected at once.
 */
package com.ixtenix.engine.animation;

import android.content.Context;

import org.springframework.util.Assert;

/**
 * {@link com.ixtenix.engine.animation.FrameData} that supports injection of frame's content as
 * <source>byte[]</source>.
 *
 */
public final class ByteArrayFrameData extends FrameData {

    private final byte[] bytes;

    public ByteArrayFrameData(String filename, byte[] bytes) {
        super(filename);
        Assert.notNull(bytes, "bytes must not be null");
        this.bytes = bytes;
    }

    @Override
    public final byte[] readBytes(Context context) {
        return bytes;
    }
}
