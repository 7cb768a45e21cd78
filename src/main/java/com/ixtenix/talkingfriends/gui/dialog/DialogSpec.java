/*
 * Value holder for a dialog's title, message and integer code, plus a factory for a one-button OK
 * dialog.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.ixtenix.tomsmessengerfree.R;

public final class DialogSpec {

	private String title;
	private String message;
	private int code;

	public DialogSpec(String title, String message, int code) {
		this.title = title;
		this.message = message;
		this.code = code;
	}

	public DialogSpec() {};

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
	
	/**
	 * A titleResId of zero or less leaves the title unset. OK calls the callback's onAccepted,
	 * while cancelling calls its perform, so one callback can tell the two apart; both listeners
	 * ignore a null callback.
	 */
	public static Dialog createNeutralDialog(Context context, int titleResId, int messageResId, AcceptCallback callback) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (titleResId > 0) {
			builder.setTitle(titleResId);
		}
		builder.setMessage(messageResId);
		builder.setNeutralButton(R.string.ok, new NeutralClickListener(callback));
		builder.setOnCancelListener(new CancelListener(callback));
		
		return builder.create();
	}

}
