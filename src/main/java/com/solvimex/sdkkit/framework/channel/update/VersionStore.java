/*
 * Reads versionCode for the app's own package; SDKLauncherTest raises this to 2 to count an update
 * as installed.
 */
package com.solvimex.sdkkit.framework.channel.update;

import android.content.Context;

public class VersionStore {
	/** 已安装的版本号，取不到时为 0 */
	public static int getLocalVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
