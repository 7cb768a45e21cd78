// Stand-in for the sign-in SDK's dialog error.
package com.a.a;

public class b extends Throwable {
	public b(String message) {
		super(message);
	}
}
