/*
 * Hosts a JavaScript-enabled WebView whose link, progress and download events go to three helper
 * objects that read this panel's fields. loadUrl records the address for error retries, marks the
 * panel loaded and adds an ad view the first time one is available.
 */
package com.rendara.android.lwm.ui;

import android.content.Context;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rendara.android.a.AdLoader;
import com.rendara.android.lwm.R;

public class WebPanel {
	private boolean loaded = false;
	/**
	 * The last address given to loadUrl, which LinkWebViewClient reloads on #lmd:error.
	 */
	String url;
	protected WebView webView;
	protected ProgressBar progressBar;

	ReturnListener returnListener;

	/**
	 * Field initializers run before the constructor body, so these helpers exist when they are
	 * attached below.
	 */
	private WebViewClient webViewClient = new LinkWebViewClient(this);
	private WebChromeClient chromeClient = new ProgressChromeClient(this);
	private DownloadListener downloadListener = new DownloadHandler(this);
	protected WebSettings settings;
	protected Context context;
	protected RelativeLayout adView;
	protected RelativeLayout adContainer;

	public WebPanel(Context ct, View mainView) {
		context = ct;
		// mainView must contain webViewMain, because its settings are read immediately.
		webView = (WebView) mainView.findViewById(R.id.webViewMain);
		progressBar = (ProgressBar) mainView.findViewById(R.id.proBarMain);
		settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);

		adContainer = (RelativeLayout) mainView.findViewById(R.id.rlAd);
	}

	void setProgressVisible(boolean visible) {
		if (visible) {
			progressBar.setEnabled(true);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setEnabled(false);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	private void loadAd() {
		// Stays null while AdLoader returns null, so each later loadUrl tries again. Once it is
		// set, no further ad is added.
		if(adView == null){
			adView = AdLoader.createAdView(context);

			if (adView != null)
				adContainer.addView(adView);
		}
	}

	public void loadUrl(String url) {
		this.url = url;
		webView.loadUrl(this.url);
		// Set as soon as loading starts, not when the page finishes.
		loaded = true;
		loadAd();
	}

	public void loadUrlWithListener(String url, ReturnListener listener) {
		loadUrl(url);
		// Replaces any earlier listener; passing null makes #lmd:return links do nothing.
		this.returnListener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

}
