/*
 * Tests Update's hot-update file handling: copying the installed APK into the external "apk"
 * folder, unpacking its assets/bin/Data entries, packing them back, clearing the other slot, and
 * choosing the app path. setUp writes a three-entry zip as the installed APK, points the package's
 * sourceDir at it, and wraps the application in a context whose code path is CODE_PATH. Every
 * expected output sits under apkDir, in a folder and file named after CODE_PATH's last two parts,
 * "lyn.com.sdklib-1" and "base.apk". Progress notes come from Host.progress, so each reported file
 * shows up as "name:size".
 */
package lyn.com.sdklib.hotUpdate;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static host.Host.progress;
import static host.Host.writeZip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * What game reports as its code path.
	 */
	private static final String CODE_PATH = "/data/app/lyn.com.sdklib-1/base.apk";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> progress = new ArrayList<String>();
	private final CallBack callBack = progress(progress);
	private File installed;
	private Context game;
	private File apkDir;

	@Before
	public void setUp() throws Exception {
		// writeZip stores each entry's own name as its content, so an entry's size equals its
		// name's length. For example, "assets/bin/Data/level0" is 22 characters and 22 bytes.
		installed = writeZip(new File(app.getCacheDir(), "lyn.com.sdklib-1.apk"),
				"assets/bin/Data/level0", "assets/bin/Data/Managed/game.dll", "classes.dex");
		// The package manager then reports the zip as the installed APK.
		// delFileAndClearOldFileRemoveTheOtherSlot overwrites this with CODE_PATH.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
				installed.getPath();
		// Android's code path for an installed app.
		game = new ContextWrapper(app) {
			@Override
			public String getPackageCodePath() {
				return CODE_PATH;
			}
		};
		// The external files folder "apk", under which Update keeps its copies and unpacked
		// folders.
		apkDir = app.getExternalFilesDir("apk");
	}

	@Test
	public void copyApkCopiesTheInstalledApkIntoTheApkFolderOnce() throws Exception {
		Update.copyApk(game);
		File copy = new File(apkDir, "lyn.com.sdklib-1/base.apk");
		assertArrayEquals(Files.readAllBytes(installed.toPath()), Files.readAllBytes(copy.toPath()));
		// The installed APK now differs from the copy. After the second call the two still differ,
		// which shows copyApk leaves an existing copy in place.
		writeZip(installed, "classes.dex");
		Update.copyApk(game);
		assertFalse(Arrays.equals(Files.readAllBytes(installed.toPath()), Files.readAllBytes(copy.toPath())));
	}

	@Test
	public void unPackExtractsTheDataEntriesAndPackZipsThemBack() throws Exception {
		new File(apkDir, "lyn.com.sdklib-1").mkdirs();
		// Packing before anything is unpacked writes no base.apk. The assertion on progress below
		// also shows that it notes nothing.
		Update.packApk(game, callBack);
		assertFalse(new File(apkDir, "lyn.com.sdklib-1/base.apk").exists());
		Update.unPackApk(game, callBack);
		// Only the two Data entries are reported, with sizes 22 and 32 (their name lengths),
		// followed by "finish". classes.dex is left out.
		assertEquals(Arrays.asList("assets/bin/Data/level0:22", "assets/bin/Data/Managed/game.dll:32", "finish"), progress);
		File data = new File(apkDir, "lyn.com.sdklib-1/base/assets/bin/Data");
		assertEquals("assets/bin/Data/level0", new String(Files.readAllBytes(new File(data, "level0").toPath())));
		assertFalse(new File(apkDir, "lyn.com.sdklib-1/base/classes.dex").exists());

		File patch = writeZip(new File(app.getCacheDir(), "patch"), "x");
		// Puts an extra file into the unpacked Data folder so that the next pack must include it.
		Update.addFile(patch.getPath(), new File(data, "patch").getPath());
		progress.clear();
		Update.packApk(game, callBack);
		assertEquals("finish", progress.get(progress.size() - 1));
		// Three files (level0, game.dll, patch) plus "finish".
		assertEquals(4, progress.size());
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(new File(apkDir, "lyn.com.sdklib-1/base.apk"));
		for (ZipEntry entry : Collections.list(zip.entries())) {
			names.add(entry.getName());
		}
		zip.close();
		Collections.sort(names);
		// The repacked APK holds only the Data entries, patch included. classes.dex is not carried
		// over.
		assertEquals(Arrays.asList("assets/bin/Data/Managed/game.dll", "assets/bin/Data/level0", "assets/bin/Data/patch"), names);

		progress.clear();
		Update.unPackApk(game, callBack);
		Update.packApk(game, callBack);
		// A second unpack and pack after a pack notes nothing at all, not even "finish".
		assertTrue(progress.isEmpty());
	}

	@Test
	public void delFileAndClearOldFileRemoveTheOtherSlot() throws Exception {
		// On Android the source dir is the code path.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
				CODE_PATH;
		File oldData = new File(apkDir, "lyn.com.sdklib-2/base/assets/bin/Data");
		oldData.mkdirs();
		File old = writeZip(new File(apkDir, "lyn.com.sdklib-2/base.apk"), "classes.dex");
		writeZip(new File(oldData, "level0"), "x");
		new File(apkDir, "lyn.com.sdklib-1").mkdirs();
		File current = writeZip(new File(apkDir, "lyn.com.sdklib-1/base.apk"), "classes.dex");
		// Slot -2 (the one not named by the code path) loses its APK and its unpacked folder,
		// while slot -1's APK stays.
		Update.clearOldFile(game);
		assertFalse(old.exists());
		assertFalse(new File(apkDir, "lyn.com.sdklib-2/base").exists());
		assertTrue(current.exists());
	}

	@Test
	public void getAppPathRedirectsOnlyOnceTheNewApkIsStarted() {
		// The start state is static, so each case sets it explicitly before calling getAppPath.
		Update.setNewApkStartState(false);
		assertEquals(CODE_PATH, Update.getAppPath(game, CODE_PATH));
		Update.setNewApkStartState(true);
		// Once the new APK is marked started, the copy in apkDir replaces the given path.
		assertEquals(new File(apkDir, "lyn.com.sdklib-1/base.apk").getPath(), Update.getAppPath(game, CODE_PATH));
	}
}
