// Stand-in for the in-app billing glue's Base64 helper.
package com.android.vending.billing.util;

public class Base64 {
	public static String a(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
