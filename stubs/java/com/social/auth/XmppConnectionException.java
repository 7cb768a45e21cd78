// Stand-in for the chat sign-in session's connection error.
package com.social.auth;

public class XmppConnectionException extends Exception {
	public XmppConnectionException(String message) {
		super(message);
	}
}
