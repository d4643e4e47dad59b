/*
 * Stand-in for the channel's sign-in/billing SDK: a local guest sign-in, billing that always answers
 * unpaid, and the notifiers through which it answers. No real channel is reached.
 */
package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	private static final Payment instance = new Payment();
	private OrderInfo orderInfo;

	public static Payment getInstance() {
		return instance;
	}

	/** Billing is not available: every order is answered unpaid on the pay notifier. */
	public void pay(Activity activity, final OrderInfo order, GameRoleInfo roleInfo) {
		orderInfo = order;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "-1", "unpaid");
			}
		});
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}
}
