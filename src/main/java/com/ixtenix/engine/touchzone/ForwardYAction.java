/*
 * Steps the owning swipe gesture's vertical listener by +1 when executed, and does nothing if no
 * listener is set.
 */
package com.ixtenix.engine.touchzone;

final class ForwardYAction extends NamedAction {

	private SwipeGesture owner;

	ForwardYAction(SwipeGesture swipegesture, String s) {
		super(s);
		owner = swipegesture;
	}

	@Override
	public final void execute() {
		if (owner.vertical != null) {
			owner.vertical.onStep(1);
		}
	}
}
