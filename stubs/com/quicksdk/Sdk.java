/*
 * Stand-in for the channel's sign-in/billing SDK: a local guest sign-in, billing that always answers
 * unpaid, and the notifiers through which it answers. No real channel is reached.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Sdk {
	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	/** The channel's exit dialog: confirming reports success to the exit notifier. */
	public void exit(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("Exit?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QuickSDK.getInstance().exitNotifier.onSuccess();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
