package com.solvimex.sdkkit.framework.util;

public class ChannelConfig {
	/** 渠道，由 meta-data HJR_CHANNEL 设置 */
	public static String channel;
}
