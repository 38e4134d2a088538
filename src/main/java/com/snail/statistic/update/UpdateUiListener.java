/*
 * Callbacks for the stages of an update flow: the check result with or without a message, the
 * install prompt, the download retry and the update dialog.
 */
package com.snail.statistic.update;

import android.app.Activity;

public interface UpdateUiListener {
	
	public void onCheckFinished(String message);
	
	public void onCheckFinished();

	public void onInstallNewVersion(Activity context, String destFile, boolean isforce);

	public void onRetryDownload(Activity context, String appPath, String appVersion, boolean isforce);

	public void onUpdatedDialog(String appVersion, Boolean isforce, String appVInfo, String appPath);
}
