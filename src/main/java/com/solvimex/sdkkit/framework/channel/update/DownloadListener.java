/*
 * Ends an update download: onDownloadFinish on success, onError with a text on failure.
 */
package com.solvimex.sdkkit.framework.channel.update;

public interface DownloadListener {
	void onDownloadFinish();

	void onError(String errorInfo);
}
