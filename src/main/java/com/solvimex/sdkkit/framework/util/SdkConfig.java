/*
 * Holds SDK settings: gameKey and cp are static fields, while sdkVersion lives on a single
 * instance that getInstance creates on the first call and returns on every call after.
 */
package com.solvimex.sdkkit.framework.util;

import android.content.Context;

public class SdkConfig {
	private static SdkConfig instance;
	/** 游戏 key，由 meta-data HJR_GAMEKEY 设置 */
	public static String gameKey;
	private static String cp;
	private String sdkVersion;

	public static SdkConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}

	public static void setCp(String value) {
		cp = value;
	}

	public void setSdkVersion(String version) {
		sdkVersion = version;
	}
}
