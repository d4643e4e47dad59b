package com.galtenor.lbsdk.process;

import android.app.Application;
import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void getProcessNameNamesThisProcessByPid() {
		assertEquals(app.getPackageName(), ProcessHelper.getProcessName(app, android.os.Process.myPid()));
	}

	@Test
	public void isVirtualEnvOnlyWithAPositiveVmVersion() {
		assertFalse(ProcessHelper.isVirtualEnv());
		System.setProperty("lb.vm.version", "0");
		assertFalse(ProcessHelper.isVirtualEnv());
		System.setProperty("lb.vm.version", "2");
		try {
			assertTrue(ProcessHelper.isVirtualEnv());
		} finally {
			System.clearProperty("lb.vm.version");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void removeSelfProvidersKeepsOtherAuthorities() throws Exception {
		Field bound = Class.forName("android.app.ActivityThread").getDeclaredField("mBoundApplication");
		bound.setAccessible(true);
		Object data = bound.get(RuntimeEnvironment.getActivityThread());
		Field providers = data.getClass().getDeclaredField("providers");
		providers.setAccessible(true);
		List<ProviderInfo> list = new ArrayList<ProviderInfo>();
		for (String authority : new String[]{"lyn.com.sdklib:files", "lyn.com.sdklib.files", "other.app"}) {
			ProviderInfo provider = new ProviderInfo();
			provider.authority = authority;
			list.add(provider);
		}
		providers.set(data, list);
		ProcessHelper.removeSelfProviders(app);
		List<ProviderInfo> left = (List<ProviderInfo>) providers.get(data);
		assertEquals(2, left.size());
		assertEquals("lyn.com.sdklib.files", left.get(0).authority);
		assertEquals("other.app", left.get(1).authority);
	}
}
