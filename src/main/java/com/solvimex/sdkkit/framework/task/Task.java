/*
 * Carries one POST request from creation to its listener. url, headers and type are fixed at
 * construction, the body is set before TaskExecutor.execute, and the worker thread fills in either
 * the reply bytes or the failed flag.
 */
package com.solvimex.sdkkit.framework.task;

import android.content.Context;

import com.solvimex.sdkkit.framework.channel.plugins.ServerApi;

import java.util.Map;

/** 一次 POST 请求：地址、请求头、数据，以及应答和结果 */
public class Task {
	/** 初始化请求的类型 */
	public static final int TYPE_INIT = 1;
	private final String url;
	private final Map<String, String> headers;
	private final int type;
	private final TaskListener listener;
	private byte[] postData;
	/**
	 * Typed Object; TaskExecutor stores the raw reply as a byte[], so readers cast it.
	 */
	private Object data;
	private boolean failed = false;
	private boolean canceled = false;

	public Task(Context context, String url, Map<String, String> headers, String action, TaskListener listener) {
		this.url = url;
		this.headers = headers;
		// An action of "/sdk/init" gives TYPE_INIT (1); every other action gives 0.
		this.type = ServerApi.initPath.equals(action) ? TYPE_INIT : 0;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public int getType() {
		return type;
	}

	public TaskListener getListener() {
		return listener;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	public byte[] getPostData() {
		return postData;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
