/*
 * Single-method contract: given a layout's width and height, report whether point x, y counts as
 * inside it.
 */
package com.ixtenix.talkingfriends.gui;

public interface BoundsCheck {

	boolean isInBounds(int layoutWidth, int layoutHeight, int x, int y);

}
