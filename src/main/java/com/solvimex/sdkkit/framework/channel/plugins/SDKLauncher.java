/*
 * Splash activity that decides, before opening the next screen, whether an app update has to be
 * installed or fetched. onCreate copies manifest metadata into ServerApi, ChannelConfig and
 * SdkConfig statics, then either resumes a previously downloaded update from preference flags or
 * posts an encrypted init request, whose reply onTaskFinished reads from the forcedUpdating block.
 * Paths needing no update end in launchAfterDelay, which keeps the splash up at least three
 * seconds from onCreate before starting SDKLauncherActivity and finishing this one. startTime and
 * localVersion are set in onCreate and read later by these callbacks.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvimex.sdkkit.framework.aes.AESUtil;
import com.solvimex.sdkkit.framework.channel.parser.ResponseParser;
import com.solvimex.sdkkit.framework.channel.update.DownloadListener;
import com.solvimex.sdkkit.framework.channel.update.UpdateFile;
import com.solvimex.sdkkit.framework.channel.update.VersionStore;
import com.solvimex.sdkkit.framework.net.TaskExecutor;
import com.solvimex.sdkkit.framework.task.Task;
import com.solvimex.sdkkit.framework.task.TaskListener;
import com.solvimex.sdkkit.framework.util.ChannelConfig;
import com.solvimex.sdkkit.framework.util.PreferenceUtil;
import com.solvimex.sdkkit.framework.util.SdkConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKLauncher extends Activity implements TaskListener, DownloadListener {
	/**
	 * True when metadata has PLATFORM_SDK_SPLASH; the plugin_splash drawable is then shown instead
	 * of the loading dialog.
	 */
	boolean hasSplash = false;
	private ImageView splashView;
	private ProgressDialog loadingDialog;
	/**
	 * Set in onCreate; launchAfterDelay measures elapsed whole seconds from it.
	 */
	private long startTime = 0;
	private Bundle metaData;
	/**
	 * Installed version from VersionStore, compared with the stored apk_server_version and with
	 * the server's forcedUpdating version.
	 */
	private int localVersion = 0;
	
	/** 延迟启动下一个页面 */
	private void launchAfterDelay(){
		try {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			
			long offset = (System.currentTimeMillis() - startTime)/1000;
			Log.i("SDKLauncher", String.valueOf(offset));
			/**加载启动页的时候最少3秒自动加载下一页*/
			if(offset >= 3){
				launchMainActivity();
			}else{
				new Thread(new LaunchDelayRunnable(this, offset)).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the next activity by class name at run time and finishes this one so Back does not
	 * return to the splash; a missing class is caught and printed, leaving this activity open.
	 */
	final void launchMainActivity() {
		try {
			Intent intent = new Intent(this, Class.forName("com.platform.sdkkit.ui.SDKLauncherActivity"));
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds {"info":{channel, gamekey, source, cp}} from trimmed metadata, using "matrix" as cp
	 * when PLATFORM_SDK_CP is absent, and AES-encrypts it with the plain text's length. On
	 * JSONException it dismisses the loading dialog and returns an empty string, which onCreate
	 * still posts.
	 */
	private String buildRequestParams(){
		JSONObject params = new JSONObject();
		try {
			JSONObject info = new JSONObject();
			info.put("channel", metaData.getString("HJR_CHANNEL").trim());
			info.put("gamekey", metaData.getString("HJR_GAMEKEY").trim());
			info.put("source", "YOUR_SOURCE_ID");
			info.put("cp", !metaData.containsKey("PLATFORM_SDK_CP") ? "matrix" : String.valueOf(metaData.get("PLATFORM_SDK_CP")).trim());
			params.put("info", info);
		} catch (JSONException e) {
			loadingDialog.dismiss();
			return "";
		}
		Log.i("SDKLauncher", "getRequestParams#" + params.toString());	
		return AESUtil.s_Encryption(params.toString(),params.toString().length(), "YOUR_AES_KEY_16B");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean checkUpdate = false;
		/**
		 * UI
		 */
		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		splashView = new ImageView(this);
		splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(splashView);
		setContentView(root);
		try {
			startTime = System.currentTimeMillis();
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("正在加载请稍后...");
			
			/**
			 * META-DATA, URL
			 */
			PackageManager pm = getPackageManager();
			// metaData is null when the manifest has no meta-data; the containsKey call then
			// throws and the catch below moves straight on through launchAfterDelay.
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			metaData = appInfo.metaData;
			if (metaData.containsKey("HJR_SDKKIT_SERVERURL")) {
				ServerApi.serverUrl = String.valueOf(metaData.get("HJR_SDKKIT_SERVERURL"));
			}
			/**
			 * CHANNEL
			 */
			ChannelConfig.channel = String.valueOf(metaData.get("HJR_CHANNEL"));
			/**
			 * GAMEKEY
			 */
			SdkConfig.gameKey = metaData.getString("HJR_GAMEKEY").trim();
			SdkConfig.setCp(!metaData.containsKey("PLATFORM_SDK_CP") ? "matrix" : String.valueOf(metaData.get("PLATFORM_SDK_CP")).trim());
			SdkConfig.getInstance(this).setSdkVersion("3.1.0");
			Log.i("SDKLauncher", metaData.toString());
			
			/**
			 * 取出本地版本号
			 */
			localVersion = VersionStore.getLocalVersion(this);

			/**
			 * 加载splash
			 */
			hasSplash = metaData.containsKey("PLATFORM_SDK_SPLASH");
			if(hasSplash){
				int identifier = this.getResources().getIdentifier("plugin_splash", "drawable", getPackageName());
				splashView.setBackgroundResource(identifier);
				
			}else{/**允许开发者不使用闪屏*/
				splashView.setBackgroundColor(Color.WHITE);
				loadingDialog.show();
			}
			

			// Both keys present means a download was recorded for a server version. If the
			// installed version equals it, the update is in place, so flags and file are cleared
			// and the app proceeds; otherwise an existing file is opened in the installer, and a
			// missing one clears the flags and asks the server again. A non-numeric stored version
			// throws into the catch below.
			if (PreferenceUtil.contains(this, "apk_server_version") && PreferenceUtil.contains(this, "download_finish")) {
				String apkServerVersion = PreferenceUtil.getString(this, "apk_server_version");
				int verCode = Integer.valueOf(apkServerVersion);
				if (localVersion == verCode) {
					PreferenceUtil.remove(this, "apk_server_version");
					PreferenceUtil.remove(this, "download_finish");
					File file = new File(UpdateFile.dirPath, UpdateFile.fileName);
					file.delete();
					launchAfterDelay();
				} else {
					File file = new File(UpdateFile.dirPath, UpdateFile.fileName);
					if (file.exists()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						// checkUpdate stays false on this path, so only the loading dialog is
						// dismissed and the next screen is not launched.
						startActivity(intent);
					} else {
						PreferenceUtil.remove(this, "apk_server_version");
						PreferenceUtil.remove(this, "download_finish");
						checkUpdate = true;
					}
				}
			} else {
				checkUpdate = true;
			}

			if (checkUpdate) {
				//请求渠道是否更新版本
				Task task = new Task(null, ServerApi.serverUrl + ServerApi.initPath, null, ServerApi.initPath, this);
				// Posts the encrypted request body to the init path on the configured server.
				task.setPostData(buildRequestParams().getBytes());
				TaskExecutor.getInstance().execute(task);
			} else {
				loadingDialog.dismiss();				
			}
		} catch (Exception e) {
			// Any exception during setup still moves on to the next screen after the minimum
			// splash time.
			launchAfterDelay();
			Log.i("SDKLauncher", e.getLocalizedMessage());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onError(String errorInfo) {
		// Only shows the error; it does not move on to the next screen.
		Toast.makeText(this, errorInfo, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onDownloadFinish() {
		// Records the downloaded file path; the next onCreate resumes the install only when both
		// download_finish and apk_server_version are present.
		PreferenceUtil.putString(this, "download_finish", UpdateFile.dirPath + "/" + UpdateFile.fileName);
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	@Override
	public final void onTaskFinished(int taskType, Task task) {
		if (task == null || task.isFailed() || task.isCanceled()) {
			Log.i("SDKLauncher", "task == null || task.isFailed() || task.isCanceled()");
			launchAfterDelay();
			return;
		}
		switch (taskType) {
		case Task.TYPE_INIT:
			if (! (task.getData() instanceof byte[])) {
				Log.i("SDKLauncher", "!(task.getData() instanceof byte[])");
				launchAfterDelay();
				break;
			}
			// Decoded with the platform default charset, which on Android is UTF-8.
			String str = new String((byte[]) task.getData());
			JSONObject response = ResponseParser.parse(str);
			try {
				Log.i("SDKLauncher", response.toString());
				if (response == null || response.getJSONObject("info").getInt("result") != 0) {
					launchAfterDelay();
					break;
				} else {
					if(response.getJSONObject("info").getInt("result") == 0){	
						JSONObject forcedUpdating = response.getJSONObject("data").getJSONObject("forcedUpdating");
						if(forcedUpdating.getInt("status") == 0){
							launchAfterDelay();
							break;
						}else{
							int serverCode = forcedUpdating.getInt("version");
							Log.i("SDKLauncher", "localCode#" + localVersion + ",serverCode#" + serverCode);
							if (serverCode > localVersion) {
								String url = forcedUpdating.getString("openUrl");
								runOnUiThread(new ShowUpdateRunnable(this,serverCode,url));	
								break;
							}
							launchAfterDelay();	
						}
					}
				}
			} catch (Exception e) {
				// Missing JSON keys or wrong value types land here and fall back to the normal
				// launch.
				e.printStackTrace();
				launchAfterDelay();
				Log.i("SDKLauncher", "InitApplication callback exception :" + e.getMessage());
				break;
			}
			break;
		default:
			launchAfterDelay();
			break;
		}

	}
	
	
}
