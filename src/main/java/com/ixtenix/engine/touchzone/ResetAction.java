/*
 * Sends a zero step to the owner's horizontal listener, then to its vertical listener unless both
 * axes share one listener, so a shared listener is reset once.
 */
package com.ixtenix.engine.touchzone;

final class ResetAction extends NamedAction {

	private SwipeGesture owner;

	ResetAction(SwipeGesture swipegesture, String s) {
		super(s);
		owner = swipegesture;
	}

	@Override
	public final void execute() {
		if (owner.horizontal != null) {
			owner.horizontal.onStep(0);
		}
		if (owner.horizontal != owner.vertical && owner.vertical != null) {
			owner.vertical.onStep(0);
		}
	}
}
