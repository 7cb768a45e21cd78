/*
 * Abstract base that builds an Animation2 through its byte constructor.
 */
package com.ixtenix.engine.animation;

public abstract class PlainAnimation extends Animation2 {
	
	public PlainAnimation()
	{
		super((byte)0);
	}
}
