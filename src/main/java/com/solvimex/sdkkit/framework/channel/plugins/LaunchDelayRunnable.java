/*
 * Runs off the main thread: it sleeps (3 − offset) seconds, for example 2000 ms with offset 1,
 * then posts launchMainActivity to the launcher's UI thread. An interruption only cuts the wait
 * short and still launches.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

/** 等满 3 秒后在主线程启动下一个页面 */
class LaunchDelayRunnable implements Runnable {
	private final SDKLauncher launcher;
	private final long offset;

	LaunchDelayRunnable(SDKLauncher launcher, long offset) {
		this.launcher = launcher;
		this.offset = offset;
	}

	@Override
	public void run() {
		try {
			Thread.sleep((3 - offset) * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				launcher.launchMainActivity();
			}
		});
	}
}
