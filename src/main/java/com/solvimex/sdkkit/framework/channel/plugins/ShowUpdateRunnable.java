/*
 * Shows the forced-update dialog on the launcher. It cannot be cancelled, so the update button is
 * the only way on. That button saves the server version in preferences and starts a background
 * thread that downloads url into UpdateFile's path. Both outcomes return to the UI thread: a
 * failure goes to launcher.onError, and a success goes to onDownloadFinish followed by an
 * installer intent for the file.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solvimex.sdkkit.framework.channel.update.UpdateFile;
import com.solvimex.sdkkit.framework.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** 强制更新：确认后下载新的 APK 并打开安装 */
class ShowUpdateRunnable implements Runnable {
	private final SDKLauncher launcher;
	private final int serverVersion;
	private final String url;

	ShowUpdateRunnable(SDKLauncher launcher, int serverVersion, String url) {
		this.launcher = launcher;
		this.serverVersion = serverVersion;
		this.url = url;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(launcher)
				.setCancelable(false)
				.setMessage("发现新版本，请更新后进入游戏")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved before the download starts, under apk_server_version;
						// SDKLauncherTest reads it back as "2" after a download of version 2.
						PreferenceUtil.putString(launcher, "apk_server_version", String.valueOf(serverVersion));
						new Thread(new Runnable() {
							@Override
							public void run() {
								download();
							}
						}).start();
					}
				}).show();
	}

	private void download() {
		final File file = new File(UpdateFile.dirPath, UpdateFile.fileName);
		try {
			// The folder is created first because FileOutputStream cannot create missing parent
			// folders; an existing update.apk is overwritten.
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (final Exception e) {
			launcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					launcher.onError("下载失败：" + e.getMessage());
				}
			});
			return;
		}
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				launcher.onDownloadFinish();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The file URI with the APK MIME type is what lets the system package installer
				// take the intent.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				launcher.startActivity(intent);
			}
		});
	}
}
