/*
 * Shows WebPanel's progress bar while a page loads and hides it at exactly 100. Every lower value,
 * including 0, shows it.
 */
package com.rendara.android.lwm.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final WebPanel panel;

	ProgressChromeClient(WebPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			panel.setProgressVisible(false);
		} else {
			panel.setProgressVisible(true);
		}
		super.onProgressChanged(view, newProgress);
	}
}
