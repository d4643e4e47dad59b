package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the example need of the host: run the main looper, wait, make an APK. */
public class Host {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition gives a value, for up to ten seconds. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			T value = condition.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	public static Intent nextStarted(final Activity activity) throws Exception {
		return waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	/** A zip whose entries each hold their own name. */
	public static File writeZip(File file, String... entries) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(entry.getBytes());
		}
		zip.close();
		return file;
	}
}
