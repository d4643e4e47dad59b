/*
 * Each game-facing method forwards to the SdkInterface given in setup, so calling one before setup
 * throws a NullPointerException. channInit is only a stored flag: init does not set it, and it
 * changes only through setChannInitState. Results go the other way through SdkToU3d into
 * U3d.receive.
 */
package lyn.com.sdklib;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 持有游戏的 Activity 和渠道的 SdkInterface，把游戏的调用交给渠道，把渠道的结果交给游戏
 */
public class SdkManager {
	private Activity activity;
	private SdkInterface sdk;
	private boolean channInit = false;
	/**
	 * One worker thread, handed to the channel on every init call, so work the channel submits to
	 * it runs one job at a time in order.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();

	public void setup(Activity activity, SdkInterface sdk) {
		this.activity = activity;
		this.sdk = sdk;
	}

	public void init() {
		sdk.initAfter(sdk.initBefore(), executorService);
	}

	public void login() {
		sdk.loginBefore();
	}

	public void pay(Map<String, String> param, String cpOrderId) {
		sdk.callPayBefore();
		sdk.callPayAfter(param, cpOrderId);
	}

	public void enterGame(Map<String, String> param, String userId) {
		sdk.enterGameAfter(param, userId);
	}

	public void levelUp(Map<String, String> param, String userId) {
		sdk.levelAfter(param, userId);
	}

	public void exit() {
		sdk.exitApp();
	}

	public void setChannInitState(boolean state) {
		channInit = state;
	}

	public boolean isChannInit() {
		return channInit;
	}

	/** 把结果交给游戏引擎 */
	public void SdkToU3d(int code, String method, String msg) {
		U3d.receive(code, method, msg);
	}

	public Activity getActivity() {
		return activity;
	}
}
