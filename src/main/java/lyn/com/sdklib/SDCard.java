/*
 * The short forms need SdkManager.setup to have supplied an activity first; before that their
 * context is null and the call throws. Writes use apply(), so a read right after a put sees the
 * value.
 */
package lyn.com.sdklib;

import android.content.Context;

/**
 * 以 file 命名的存储中的字符串，短形式用 SdkManager 的 Activity 和默认存储
 */
public class SDCard {
	private static final String DEFAULT_FILE = "sdk_data";

	public static String getString(String key) {
		return getString(key, DexUtil.getSdkManagerInstance().getActivity(), DEFAULT_FILE);
	}

	public static void putString(String key, String value) {
		putString(key, value, DexUtil.getSdkManagerInstance().getActivity(), DEFAULT_FILE);
	}

	public static String getString(String key, Context ctx, String file) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(String key, String value, Context ctx, String file) {
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
