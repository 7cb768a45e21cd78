/*
 * Base for one-shot actions that carry a name; instances compare equal when their names match, and
 * subclasses supply execute.
 */
package com.ixtenix.engine.touchzone;

public abstract class NamedAction {

	private String name;

	public NamedAction(String s) {
		name = s;
	}

	@Override
	public final boolean equals(Object obj) {
		return ((NamedAction) obj).name.equals(name);
	}

	public abstract void execute();
}
