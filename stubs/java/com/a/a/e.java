// Stand-in for the sign-in SDK's service error.
package com.a.a;

public class e extends RuntimeException {
	public e(String message) {
		super(message);
	}
}
