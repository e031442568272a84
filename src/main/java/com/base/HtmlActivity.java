/*
 * Shows a web page in a WebView. setView picks the layout, initView sets the title from the
 * "title" extra and loads the "url" extra, and setListener keeps link navigation inside this
 * WebView and drives the progress bar; setListener relies on initView having already set webView.
 * Back steps through page history before leaving, and onDestroy releases the WebView.
 */
package com.base;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmerex.R;

/**
 * 网页界面：extra "url" 为网页地址，"title" 为标题
 */
public class HtmlActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void setView() {
		isCreatImageFetcher = false;
		setContentView(R.layout.base_activity_html);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("title"));
		progressBar = (ProgressBar) findViewById(R.id.html_progressBarId);
		webView = (WebView) findViewById(R.id.home_fashion_detail_webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		String url = getIntent().getStringExtra("url");
		// With no url nothing loads and no progress callback ever fires, so the bar is hidden here
		// instead.
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		// 页内链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the url in this view and returning true keeps links from leaving for an
				// outside browser.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	/** 网页能后退时先后退 */
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
