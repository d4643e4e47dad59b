/*
 * Checks ProcessHelper on a Robolectric app: the process name for this pid, the lb.vm.version
 * system property as the virtual-environment switch, and the removal of this package's own
 * provider entries from the bound application.
 */
package com.galtenor.lbsdk.process;

import android.app.Application;
import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static host.Host.bindProviders;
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
		// Unset and "0" both count as not virtual, while "2" counts, so only a value above zero
		// switches it on.
		System.setProperty("lb.vm.version", "0");
		assertFalse(ProcessHelper.isVirtualEnv());
		System.setProperty("lb.vm.version", "2");
		try {
			assertTrue(ProcessHelper.isVirtualEnv());
		} finally {
			// Cleared in finally so the property does not leak into other tests running in the
			// same JVM.
			System.clearProperty("lb.vm.version");
		}
	}

	@Test
	public void removeSelfProvidersKeepsOtherAuthorities() throws Exception {
		// Of the three authorities, only the package name followed by a colon is removed; the
		// dotted form and the other app's entry stay, in their original order.
		List<ProviderInfo> providers = bindProviders("lyn.com.sdklib:files", "lyn.com.sdklib.files", "other.app");
		ProcessHelper.removeSelfProviders(app);
		assertEquals(2, providers.size());
		assertEquals("lyn.com.sdklib.files", providers.get(0).authority);
		assertEquals("other.app", providers.get(1).authority);
	}
}
