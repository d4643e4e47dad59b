/*
 * Sends each Task as an HTTP POST on a cached thread pool and reports back on the main thread. The
 * worker sets headers and body, reads the whole reply into bytes and stores them with setData; any
 * exception marks the task failed instead. In both cases onTaskFinished is then posted to the main
 * looper with the task's type, so listeners run on the UI thread and check isFailed before using
 * getData.
 */
package com.solvimex.sdkkit.framework.net;

import android.os.Handler;
import android.os.Looper;

import com.solvimex.sdkkit.framework.task.Task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 在后台线程发送请求，在主线程把结果交给任务的监听者 */
public class TaskExecutor {
	private static final TaskExecutor instance = new TaskExecutor();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper, so results reach listeners on the UI thread whichever worker
	 * finished.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static TaskExecutor getInstance() {
		return instance;
	}

	public void execute(final Task task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
					// Ten-second limits on connecting and on each read; a timeout throws and the
					// task is marked failed.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					if (task.getHeaders() != null) {
						for (Map.Entry<String, String> header : task.getHeaders().entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					// With no body, the POST is sent without opening an output stream.
					if (task.getPostData() != null) {
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						out.write(task.getPostData());
						out.close();
					}
					// HttpURLConnection throws here for status 400 and above, so error replies
					// also end as failed tasks.
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, len);
					}
					in.close();
					task.setData(bytes.toByteArray());
				} catch (Exception e) {
					task.setFailed(true);
				}
				// Posted after both the success and the failure branch, so each execute call
				// reaches the listener once.
				handler.post(new Runnable() {
					@Override
					public void run() {
						task.getListener().onTaskFinished(task.getType(), task);
					}
				});
			}
		});
	}
}
