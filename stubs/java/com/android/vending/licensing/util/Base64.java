// Stand-in for the licensing library's Base64 helper (encoding only; no licence check).
package com.android.vending.licensing.util;

public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
