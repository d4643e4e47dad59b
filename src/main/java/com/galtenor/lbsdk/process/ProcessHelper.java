/*
 * Process-level helpers for code that may run inside a host that launches apps in its own
 * processes: a pid-to-name lookup through ActivityManager, a check for whether such a host is
 * present, and a reflective pass that edits the provider list held in the ActivityThread's
 * bound-application record. The methods are static and share no state.
 */
package com.galtenor.lbsdk.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.galtenor.lbsdk.reflect.mirror.system.ActivityThreadMirror;

import java.util.Iterator;
import java.util.List;

public class ProcessHelper {
    private static final String TAG = ProcessHelper.class.getSimpleName();

    /**
     * Returns the name of the first process, among those ActivityManager reports as running, whose
     * pid matches, or null when none matches.
     */
    public static final String getProcessName(Context context, int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : runningApps) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }


    /**
     * Returns true when the system property lb.vm.version parses to a positive integer, or else
     * when the ApplicationProxy class can be loaded by name; "2" yields true at once, while "0" or
     * no property falls through to the class lookup. A non-numeric value makes parseInt throw
     * NumberFormatException outside the try block, so it reaches the caller.
     */
    public static boolean isVirtualEnv() {
        boolean isVirtualEnv = false;
        //判断当前环境是在自己启动的进程还是在lb启动的进程
        String version = System.getProperty("lb.vm.version");
        int vmVersion = version != null ? Integer.parseInt(version) : -1;
        if (vmVersion > 0) {
            isVirtualEnv = true;
        } else {
            try {
                // Class.forName throws rather than returning null when the class is missing; the
                // empty catch turns that into a false result.
                Class<?> applicationProxyClz = Class.forName("com.galtenor.kxqp.platform.gameplugin.ApplicationProxy");
                if (applicationProxyClz != null) {
                    isVirtualEnv = true;
                }
            } catch (Exception e) {
            }
        }
        return isVirtualEnv;
    }


    /**
     * Removes in place each ProviderInfo whose authority starts with this package name plus a
     * colon; for package com.a.b, "com.a.b:files" is removed and "com.a.b.files" kept. Returns
     * quietly when the thread object or bound application is null, or when the providers value is
     * not a List.
     */
    public static void removeSelfProviders(Context context) {
        Object objActivityThread = ActivityThreadMirror.currentActivityThread();
        if (objActivityThread == null) {
            return;
        }
        Object mBoundApplication = ActivityThreadMirror.boundApplication.get(objActivityThread);
        if (mBoundApplication == null) {
            return;
        }
        Object providers = ActivityThreadMirror.BoundApplication.providers.get(mBoundApplication);
        if (providers instanceof List) {
            Iterator<ProviderInfo> iter = ((List<ProviderInfo>) providers).iterator();
            while (iter.hasNext()) {
                ProviderInfo provider = iter.next();
                String startsWith = context.getPackageName() + ":";
                if (provider.authority.startsWith(startsWith)) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // the list is being walked.
                    iter.remove();
                }
            }
        }
    }

}
