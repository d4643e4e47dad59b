/*
 * ShowUpdateRunnable reads both fields when it downloads, so changing them moves where the next
 * download is written.
 */
package com.solvimex.sdkkit.framework.channel.update;

import android.os.Environment;

/** 下载的新 APK 存放的位置 */
public class UpdateFile {
	public static String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdkkit_update";
	public static String fileName = "update.apk";
}
