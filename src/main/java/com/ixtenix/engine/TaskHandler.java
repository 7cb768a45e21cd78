/*
 * Runs animation tasks one at a time, choosing between them by frame priority. A new task whose
 * priority is not lower than the current one stops it, takes over its children and starts. A new
 * task with lower priority is rejected, and its waiters are notified. remove either clears the
 * current task or, for an Animation2, drops its priority and posts a PendingTaskRunnable to choose
 * the next state transition.
 */
package com.ixtenix.engine;

import android.os.Handler;
import android.os.Message;

import com.ixtenix.engine.animation.AnimationTask;
import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

///
/// Handler running animation tasks.
///
public class TaskHandler extends Handler {

	AnimationTask currentTask;

	//-----------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------

	@Override
	public synchronized void handleMessage(Message msg)
	{
		AnimationTask task = (AnimationTask) msg.obj;
		if (task == null || currentTask == task) return;
		task.queue = this;
		if (currentTask != null) {
			// Equal priority replaces the current task; only a strictly higher current priority
			// rejects the new one.
			if (currentTask.getFramePriority() > task.getFramePriority()) {
				// task has lower priority - ignore it
				synchronized (task) {
					task.notify();
				}
				return;
			}
			// currently running task has lower priority
			currentTask.requestStop(); 
			// stop children
			task.stopChildren(currentTask);
		}
		currentTask = task;
		task.acquire();
		task.onAfterRun();
		if (TalkingFriendsApplication.isSharingEnabled()) {
			task.setName(task.getClass().getSimpleName());
		}
		task.start();
	}

	public final synchronized void remove(AnimationTask task)
	{
		if (currentTask == task) {
			if (task instanceof Animation2) {
				// Setting MIN_VALUE lets any incoming task displace this one before the pending
				// runnable runs.
				task.setFramePriority(Integer.MIN_VALUE);
				final AnimationTask pendingTask = currentTask;
				// post pending task runnable
				GameEngine.getInstance().handler.post(
					new PendingTaskRunnable(this, pendingTask));
			} else {
				currentTask = null;
			}
		}
	}

	public final synchronized boolean isCurrent(AnimationTask task)
	{
		return task == currentTask;
	}

	protected final void enqueue(Animation2 anim)
	{
		sendMessage(obtainMessage(0, anim));
	}

	protected final synchronized boolean dispatchToAnimation(Animation2 anim)
	{
		if (currentTask != null && currentTask instanceof Animation2) {
			((Animation2) currentTask).addChild(anim);
			return true;
		}
		return false;
	}

}
