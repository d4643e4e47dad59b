/*
 * Kept as a class-name string, so moving or renaming SDKLauncher does not cause a compile error
 * here.
 */
package lyn.com.sdklib.notify;

public class Constants {
    /** 点击通知打开的主界面，即清单里的启动页 */
    public static final String MAIN_ACTIVITY_CLASSNAME = "com.solvimex.sdkkit.framework.channel.plugins.SDKLauncher";
}
