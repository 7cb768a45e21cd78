/*
 * An animation task that does nothing; stop sends it at top priority to displace the current task.
 */
package com.ixtenix.engine;

import com.ixtenix.engine.animation.AnimationTask;

final class NoopTask extends AnimationTask {

	@Override
	public final void execute()
	{
	}

}
