package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lyn.com.sdklib.hotUpdate.CallBack;
import lyn.com.sdklib.hotUpdate.FileAttribute;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the example need of the host: run the main looper, wait, make an APK, bind providers. */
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

	/** A CallBack that notes "name:size" for each file and then "finish". */
	public static CallBack progress(final List<String> notes) {
		return new CallBack() {
			@Override
			public void doing(FileAttribute attribute) {
				notes.add(attribute.name + ":" + attribute.size);
			}

			@Override
			public void finish() {
				notes.add("finish");
			}
		};
	}

	/** Hands this process's bound application the providers with these authorities, as Android does; gives that list. */
	public static List<ProviderInfo> bindProviders(String... authorities) throws Exception {
		Field bound = Class.forName("android.app.ActivityThread").getDeclaredField("mBoundApplication");
		bound.setAccessible(true);
		Object data = bound.get(RuntimeEnvironment.getActivityThread());
		Field providers = data.getClass().getDeclaredField("providers");
		providers.setAccessible(true);
		List<ProviderInfo> list = new ArrayList<ProviderInfo>();
		for (String authority : authorities) {
			ProviderInfo provider = new ProviderInfo();
			provider.authority = authority;
			list.add(provider);
		}
		providers.set(data, list);
		return list;
	}
}
