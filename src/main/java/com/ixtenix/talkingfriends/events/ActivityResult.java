package com.ixtenix.talkingfriends.events;

import android.content.Intent;

/**
 * Object represents parameters from activity result.
 *
 */
public final class ActivityResult {

	/**
	 * There are no setters, so values are fixed at construction. The no-arg constructor leaves
	 * both codes 0 and data null.
	 */
	private int requestCode;
	private int resultCode;
	private Intent data;

	/**
	 * Constructor for ActivityResult.
	 *
	 * @param requestCode request code
	 * @param resultCode result code
	 * @param data intent
	 */
	public ActivityResult(final int requestCode, final int resultCode, final Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	/**
	 * Default constructor for ActivityResult.
	 */
	public ActivityResult() {
	}

	/**
	 * Get the integer request code originally supplied to startActivityForResult(), allowing you to identify who this
	 * result came from.
	 *
	 * @return request code
	 */
	public int getRequestCode() {
		return requestCode;
	}


	/**
	 * Get the integer result code returned by the child activity through its setResult().
	 *
	 * @return result code.
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Get an Intent, which can be analyzed for additional information about the result.
	 *
	 * @return intent
	 */
	public Intent getData() {
		return data;
	}

	@Override
	public String toString() {
		return "ActivityResult [requestCode=" + requestCode + ", resultCode=" + resultCode
				+ ", data=" + data + "]";
	}
}
