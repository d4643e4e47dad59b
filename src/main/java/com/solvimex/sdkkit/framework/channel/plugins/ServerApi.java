/*
 * Holds the update server's base address and the init path; Task marks a request TYPE_INIT only
 * when its action equals initPath.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

public class ServerApi {
	/** 更新服务器地址，由 meta-data HJR_SDKKIT_SERVERURL 设置 */
	public static String serverUrl = "";
	public static final String initPath = "/sdk/init";
}
