/*
 * Global holder for two mutable static strings, first and second, null until assigned.
 */
package com.ixtenix.talkingfriends;

public final class KeyConfig {
	
	public static String first;
	public static String second;

}
