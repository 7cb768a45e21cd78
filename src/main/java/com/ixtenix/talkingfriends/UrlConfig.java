/*
 * Global holder for one mutable static string, url, null until assigned.
 */
package com.ixtenix.talkingfriends;

public final class UrlConfig {
	
	public static String url;

}
