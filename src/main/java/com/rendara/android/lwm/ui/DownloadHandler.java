/*
 * Starts an APK download when the web page triggers a download, allowing only one ApkDownloadTask
 * at a time.
 */
package com.rendara.android.lwm.ui;

import android.webkit.DownloadListener;
import android.widget.Toast;

import com.rendara.android.a.ApkDownloadTask;
import com.rendara.android.a.Log;
import com.rendara.android.lwm.R;

class DownloadHandler implements DownloadListener {
	final WebPanel panel;

	DownloadHandler(WebPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// 页面中的下载链接启动apk下载，已有任务时只提示
		Log.info("pre download:" + url);
		// While a task is running, the new URL is dropped after a short toast. The user agent,
		// MIME type and length are never used.
		if (ApkDownloadTask.isRunning()) {
			Toast.makeText(panel.context, panel.context.getResources().getString(R.string.net_download_tasking), Toast.LENGTH_SHORT).show();
		} else
			new ApkDownloadTask(panel.context, url).execute();
	}
}
