/*
 * Shows the user agreement page in a WebView with a back button, and destroys the view when the
 * activity ends.
 */
package com.jalnodex.wkdz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;

/**
 * 用户协议
 */
public class XWReadUserRuleActivity extends BaseActivity implements View.OnClickListener {

	private static final String USER_RULE_URL = "http://a.app-host.example/index/agreement.html";

	private TextView backBtn;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_user_rule);
		backBtn = (TextView) findViewById(R.id.tv_back);
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.user_rule_webView);
		// Setting a plain WebViewClient keeps link navigation inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(USER_RULE_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's teardown.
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
