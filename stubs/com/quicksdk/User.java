/*
 * Stand-in for the channel's sign-in/billing SDK: a local guest sign-in, billing that always answers
 * unpaid, and the notifiers through which it answers. No real channel is reached.
 */
package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
	private static final User instance = new User();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int guests = 0;
	private GameRoleInfo gameRoleInfo;

	public static User getInstance() {
		return instance;
	}

	private UserInfo newGuest() {
		guests++;
		return new UserInfo("guest" + guests, "Guest" + guests, UUID.randomUUID().toString());
	}

	/** Signs in a new local guest; the answer is posted to the login notifier. */
	public void login(Activity activity) {
		final UserInfo userInfo = newGuest();
		handler.post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().loginNotifier.onSuccess(userInfo);
			}
		});
	}

	/** The player switches account in the channel's UI: a new guest is signed in. */
	public void switchAccount(Activity activity) {
		final UserInfo userInfo = newGuest();
		handler.post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().switchAccountNotifier.onSuccess(userInfo);
			}
		});
	}

	/** The player logs out in the channel's UI. */
	public void logout(Activity activity) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().logoutNotifier.onSuccess();
			}
		});
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
		gameRoleInfo = roleInfo;
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}
}
