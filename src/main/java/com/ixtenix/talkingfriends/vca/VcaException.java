/*
 * Unchecked exception that only wraps a cause; PollTask catches it from sync.
 */
package com.ixtenix.talkingfriends.vca;

public final class VcaException extends RuntimeException {

	public VcaException(Throwable cause) {
		super(cause);
	}

}
