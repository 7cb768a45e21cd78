package com.ixtenix.tomsmessenger.videomessage.gae;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * One extra form field the upload service asks to be sent with the file.
 */
public class GaeUploadAdditionaParameters implements NonObfuscatable {

	/**
	 * Sent as a form field called name with this value; only read here.
	 */
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
