/*
 * Steps the owning swipe gesture's horizontal listener by +1 when executed, and does nothing if no
 * listener is set.
 */
package com.ixtenix.engine.touchzone;

final class ForwardXAction extends NamedAction {

	private SwipeGesture owner;

	ForwardXAction(SwipeGesture swipegesture, String s) {
		super(s);
		owner = swipegesture;
	}

	@Override
	public final void execute() {
		if (owner.horizontal != null) {
			owner.horizontal.onStep(1);
		}
	}
}
