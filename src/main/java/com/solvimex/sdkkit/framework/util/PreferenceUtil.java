/*
 * Wraps one private SharedPreferences file named "sdkkit", opened from the given context on each
 * call. Missing keys read as null. Writes use apply(), which updates memory at once and writes to
 * disk in the background, so a read right after a put sees the new value.
 */
package com.solvimex.sdkkit.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("sdkkit", Context.MODE_PRIVATE);
	}

	public static boolean contains(Context context, String key) {
		return preferences(context).contains(key);
	}

	public static String getString(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	public static void remove(Context context, String key) {
		preferences(context).edit().remove(key).apply();
	}
}
