/*
 * Releases the add-on's current audio task on a separate thread, started from requestStop.
 */
package com.ixtenix.engine.animation;

final class BackgroundRunner extends Thread {
  private AddOnAnimation owner;

  BackgroundRunner(AddOnAnimation owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.releaseTask();
  }
}
