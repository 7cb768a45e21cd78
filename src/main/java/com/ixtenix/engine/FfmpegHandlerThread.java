/*
 * Background looper thread. Once its looper is ready, it builds the recorder's handler on that
 * looper and signals handlerReady, all under the recorder's lock, so that a waiter on that
 * condition sees the handler.
 */
package com.ixtenix.engine;

import android.os.Handler;
import android.os.HandlerThread;

final class FfmpegHandlerThread extends HandlerThread {

    private VideoRecorder owner;

    FfmpegHandlerThread(VideoRecorder recorder, String name) {
        
        super(name);
        owner = recorder;
    }

    @Override
    protected final void onLooperPrepared() {
        
        owner.lock.lock();
        try {
            owner.handler = new Handler(owner.handlerThread.getLooper());
            owner.handlerReady.signal();
        } finally {
            owner.lock.unlock();
        }
    }
}
