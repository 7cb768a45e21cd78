/*
 * Global holder for three mutable static strings, first, second and third, null until assigned.
 */
package com.ixtenix.talkingfriends;

public final class TextConfig {
	
	public static String first;
	
	public static String second;
	
	public static String third;

}
