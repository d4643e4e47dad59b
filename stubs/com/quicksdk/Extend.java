/*
 * Stand-in for the channel's sign-in/billing SDK: a local guest sign-in, billing that always answers
 * unpaid, and the notifiers through which it answers. No real channel is reached.
 */
package com.quicksdk;

import android.app.Activity;

public class Extend {
	private static final Extend instance = new Extend();
	/** The guest channel's type. */
	public static final int GUEST_CHANNEL = 1;

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		return GUEST_CHANNEL;
	}

	/** The guest channel supports no extra function. */
	public boolean isFunctionSupported(int functionType) {
		return false;
	}

	public void callFunction(Activity activity, int functionType) {
	}
}
