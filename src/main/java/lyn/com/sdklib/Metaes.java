package lyn.com.sdklib;

import android.content.pm.ApplicationInfo;

public class Metaes {
	/** 应用 meta-data 中 key 的值，没有时为 null */
	public static String getString(ApplicationInfo info, String key) {
		Object value = info.metaData.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
