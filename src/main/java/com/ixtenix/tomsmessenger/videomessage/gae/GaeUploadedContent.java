package com.ixtenix.tomsmessenger.videomessage.gae;

/**
 * Body the upload service answered a file upload with, passed on verbatim when the message is
 * registered.
 */
public class GaeUploadedContent {

	/**
	 * Null until setResponse; kept as raw text, never parsed here.
	 */
	private String response;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
