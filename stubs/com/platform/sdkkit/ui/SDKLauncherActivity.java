/*
 * Stand-in for the platform's next screen, which SDKLauncher loads by name and hands over to:
 * a plain activity.
 */
package com.platform.sdkkit.ui;

import android.app.Activity;

public class SDKLauncherActivity extends Activity {
}
