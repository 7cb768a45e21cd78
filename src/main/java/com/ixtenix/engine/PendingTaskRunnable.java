/*
 * Runs after an Animation2 is removed from its handler. If that task is still current, it queues
 * the transition animation of the state machine's current state as the next task. When there is no
 * state, it clears the current task instead. Locking the handler keeps these steps in step with
 * TaskHandler's synchronized methods.
 */
package com.ixtenix.engine;

import com.ixtenix.engine.animation.AnimationTask;
import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.statemachine.State;
import com.ixtenix.statemachine.StateMachine;

final class PendingTaskRunnable implements Runnable {

	private AnimationTask task;
	private TaskHandler taskHandler;
	
	PendingTaskRunnable(TaskHandler taskHandler, AnimationTask task)
	{
		this.taskHandler = taskHandler;
		this.task = task;
	}
	
	@Override
	public final void run()
	{
		synchronized (taskHandler) {
			if (task == taskHandler.currentTask) {
				// get current state
				State nextState = StateMachine.getInstance().getCurrentState();
				if (nextState != null) {
					Animation2 nextAnim = nextState.getTransition();
					// enqueue task
					taskHandler.enqueue(nextAnim);
				} else {
					// no state - reset
					taskHandler.currentTask = null;
				}
			}
		}
	}
	
}
