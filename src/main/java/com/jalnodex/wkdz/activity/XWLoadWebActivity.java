/*
 * Opens the page named by the "url" extra in a WebView, showing its title in the header and its
 * load progress in a bar. Links open inside the same view; on a load error, a local asset page
 * replaces the content. Back walks the web history, except from the error page, and the view is
 * destroyed with the activity.
 */
package com.jalnodex.wkdz.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;

/**
 * 通用网页: 打开 "url" 指定的页面
 */
public class XWLoadWebActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Local asset page loaded in place of any page that fails to load; onBackPressed checks for
	 * it.
	 */
	private static final String LOSE_URL = "file:///android_asset/lose.html";

	private TextView backBtn;
	private TextView titleTxt;
	private WebView webView;
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_loadweb);
		backBtn = (TextView) findViewById(R.id.tv_back);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.MyprogressBar);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// Script and DOM storage are enabled so the loaded pages can run their scripts and keep
		// local data.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTxt.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar stays visible and tracks progress until it reaches 100, then hides.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same view instead of being handed to another app;
				// returning true marks the navigation as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replacing the failed page with the local one also adds it to the history.
				view.loadUrl(LOSE_URL);
			}
		});
		// The address comes only from the intent; nothing here checks it.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 出错页不回退: 回到出错的地址只会再次出错
	 */
	@Override
	public void onBackPressed() {
		// For example, after A then a failing B shows the error page, back closes the activity
		// instead of going back to retry B.
		if (webView.canGoBack() && !LOSE_URL.equals(webView.getUrl())) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown, releasing its resources when
		// the page closes.
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
