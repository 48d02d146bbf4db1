/*
 * Handles WebPanel load errors and link clicks, turning URLs that carry #lmd: markers into app
 * actions.
 */
package com.rendara.android.lwm.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rendara.android.a.NetworkUtil;
import com.rendara.android.lwm.DetailActivity;
import com.rendara.android.lwm.R;

class LinkWebViewClient extends WebViewClient {
	final WebPanel panel;

	LinkWebViewClient(WebPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Chooses the toast text by whether any network is available, then replaces the page with
		// the error URL from resources.
		String toastString = "";
		if (!NetworkUtil.isNetworkAvailable(panel.context)) {
			toastString = panel.context.getResources().getString(R.string.net_netwrok_not_available);
		} else {
			toastString = panel.context.getResources().getString(R.string.net_netwrok_connect_error);
		}
		Toast.makeText(panel.context, toastString, Toast.LENGTH_SHORT).show();
		panel.webView.loadUrl(panel.context.getResources().getString(R.string.error_url));
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Markers are matched anywhere in the URL and tested in this order, so a URL holding both
		// #lmd:error and #lmd:detail only retries. A retry reloads the last address given to
		// WebPanel.loadUrl.
		if (url.indexOf("#lmd:error") >= 0) {
			panel.loadUrl(panel.url);
		} else if (url.indexOf("#lmd:detail") >= 0) {
			DetailActivity.start(panel.context, url);
		} else if (url.indexOf("#lmd:return") >= 0) {
			if (panel.returnListener != null)
				panel.returnListener.onReturn();
		} else
			// 其他链接在 WebView 内打开
			view.loadUrl(url);
		// Always returning true stops the WebView from handling the URL itself. Plain links reach
		// it only through view.loadUrl, which leaves panel.url unchanged.
		return true;
	}
}
