/*
 * Runs SDKLauncher against a local UpdateServer and checks each path it can take. Those paths are
 * no update, server down or refusing the game, a forced update with download and installer, a
 * later start with a pending download, and the splash versus white screen. Every path that reaches
 * the game opens SDKLauncherActivity and finishes the launcher. The preferences apk_server_version
 * and download_finish carry a finished download across starts until the installed versionCode
 * reaches the saved version.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.solvimex.sdkkit.framework.channel.update.UpdateFile;
import com.solvimex.sdkkit.framework.util.PreferenceUtil;
import com.solvimex.sdkkit.server.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static host.Host.nextStarted;
import static host.Host.waitFor;
import static host.Host.writeZip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDKLauncherTest {
	private static final String NEXT = "com.platform.sdkkit.ui.SDKLauncherActivity";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by tests that start a server, so tearDown stops it; otherwise it stays null.
	 */
	private UpdateServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The file the server offers; its bytes are compared with the downloaded copy.
	 */
	private File apk() throws Exception {
		return writeZip(new File(app.getCacheDir(), "new.apk"), "classes.dex");
	}

	/** Starts the launcher and gives the time it took to open the next screen. */
	private long launchToNextScreen() throws Exception {
		long start = System.currentTimeMillis();
		SDKLauncher launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		assertEquals(NEXT, nextStarted(launcher).getComponent().getClassName());
		// Once it has opened the game screen, the launcher finishes itself.
		assertTrue(launcher.isFinishing());
		return System.currentTimeMillis() - start;
	}

	@Test
	public void noUpdateOpensTheNextScreenAfterThreeSeconds() throws Exception {
		server = new UpdateServer("demo_game", 0, 5, apk());
		// At least 2900 ms, so a launch that skips the three-second LaunchDelayRunnable wait fails
		// the test.
		assertTrue(launchToNextScreen() >= 2900);
	}

	@Test
	public void serverDownOrRefusingStillOpensTheNextScreen() throws Exception {
		// The first launch runs with no server at all, and the second with a server for another
		// game key; both must still reach the game screen.
		launchToNextScreen();
		server = new UpdateServer("another_game", 1, 5, apk());
		launchToNextScreen();
	}

	@Test
	public void forcedUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		File apk = apk();
		// A server offering version 2 of demo_game, which leads to the forced-update dialog.
		server = new UpdateServer("demo_game", 1, 2, apk);
		SDKLauncher launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		// The dialog is shown only after the server's answer arrives from another thread, so the
		// test waits for it.
		AlertDialog dialog = waitFor(new Callable<AlertDialog>() {
			@Override
			public AlertDialog call() {
				return (AlertDialog) ShadowDialog.getLatestDialog();
			}
		});
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent installer = nextStarted(launcher);
		File downloaded = new File(UpdateFile.dirPath, UpdateFile.fileName);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer opens the file at UpdateFile.dirPath/fileName, and that file holds exactly
		// the bytes the server served.
		assertEquals(downloaded.getPath(), installer.getData().getPath());
		assertArrayEquals(java.nio.file.Files.readAllBytes(apk.toPath()), java.nio.file.Files.readAllBytes(downloaded.toPath()));
		assertEquals("2", PreferenceUtil.getString(app, "apk_server_version"));
		// Both keys exist after a completed download: the version from the click, and
		// download_finish.
		assertTrue(PreferenceUtil.contains(app, "download_finish"));
	}

	@Test
	public void laterStartReopensTheInstallerUntilTheVersionIsInstalled() throws Exception {
		// Sets up a finished earlier download: the file plus both preference keys, with version 2
		// saved while the installed versionCode has not been raised.
		File downloaded = new File(UpdateFile.dirPath, UpdateFile.fileName);
		downloaded.getParentFile().mkdirs();
		writeZip(downloaded, "classes.dex");
		PreferenceUtil.putString(app, "apk_server_version", "2");
		PreferenceUtil.putString(app, "download_finish", downloaded.getPath());
		SDKLauncher launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		// With this record in place, a start opens the installer for the saved file instead of the
		// game screen.
		Intent installer = shadowOf(launcher).getNextStartedActivity();
		assertEquals(downloaded.getPath(), installer.getData().getPath());

		// Once the installed versionCode matches the saved "2", the next start opens the game and
		// removes the file and both keys.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launchToNextScreen();
		assertFalse(downloaded.exists());
		assertFalse(PreferenceUtil.contains(app, "apk_server_version"));
		assertFalse(PreferenceUtil.contains(app, "download_finish"));
	}

	@Test
	public void splashOrWhiteScreenWithLoadingDialog() throws Exception {
		SDKLauncher launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		ViewGroup root = (ViewGroup) launcher.findViewById(android.R.id.content);
		// With the default PLATFORM_SDK_SPLASH meta-data, the first view's background is not a
		// plain colour and no dialog is shown.
		assertFalse(((ViewGroup) root.getChildAt(0)).getChildAt(0).getBackground() instanceof ColorDrawable);
		assertNull(ShadowDialog.getLatestDialog());

		// Without that meta-data, the launcher shows an opaque white background, 0xFFFFFFFF, with
		// a ProgressDialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("PLATFORM_SDK_SPLASH");
		launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		root = (ViewGroup) launcher.findViewById(android.R.id.content);
		ColorDrawable white = (ColorDrawable) ((ViewGroup) root.getChildAt(0)).getChildAt(0).getBackground();
		assertEquals(0xFFFFFFFF, white.getColor());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
