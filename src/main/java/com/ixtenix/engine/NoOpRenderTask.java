/*
 * Animation task whose execute does nothing. abortAnimation queues it at frame priority 90 after
 * clearing any waiting replay.
 */
package com.ixtenix.engine;

import com.ixtenix.engine.animation.AnimationTask;

final class NoOpRenderTask extends AnimationTask {

    NoOpRenderTask() {
    }

    @Override
    public final void execute() {
        
    }
}
