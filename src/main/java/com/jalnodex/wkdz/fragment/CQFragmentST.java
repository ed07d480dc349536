package com.jalnodex.wkdz.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.widget.CustomShareBoard;

import java.io.IOException;
import java.io.InputStream;

public class CQFragmentST extends Fragment {

	private View rootview = null;
	private ProgressBar progressBar;
	private WebView mWebView;
	private String mUrl = null;
	/**
	 * Shows the bar with the current percentage while a page loads and hides it once progress
	 * reaches 100.
	 */
	private final WebChromeClient WebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across view re-creations, so WebView setup and reading the
		// url argument happen only on the first call; later calls return the same tree.
		if (rootview == null) {
			rootview = inflater
					.inflate(R.layout.xw_fragment_shoutu, null);
			progressBar = (ProgressBar) rootview.findViewById(R.id.progressbar);
			mWebView = (WebView) rootview.findViewById(R.id.webview);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true); // 支持js
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 缓存
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
			mWebView.setWebViewClient(client);
			mWebView.setWebChromeClient(WebChromeClient);
			mWebView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes every long press, so the WebView's own long-press
					// handling does not run.
					return true;
				}
			});
			Bundle bundle = getArguments();
			// Arguments must be supplied before the view is created; a missing "url" key leaves
			// mUrl null, so onResume loads nothing.
			mUrl = bundle.getString("url");
		}
		// Detaching from any former parent lets the cached view be returned again, since a view
		// can't be added to a second parent while it still has one.
		ViewGroup parent = (ViewGroup) rootview.getParent();
		if (parent != null) {
			parent.removeView(rootview);
		}
		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the address on every resume, so returning to the fragment shows the page from
		// its start.
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	private WebViewClient client = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri uri = Uri.parse(url);
				String lastpath = uri.getLastPathSegment();
				String host = uri.getHost();
				// Links a web page can't show itself (mail, map, phone) are handed to whatever
				// activity handles them.
				if (uri.getScheme().equals("mailto")
						|| uri.getScheme().equals("geo")
						|| uri.getScheme().equals("tel")) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(intent);
				} else {
					if (url.startsWith("http:")) {
						int startPos = url.indexOf("http");
						String content = url
								.substring("http".length() + startPos,
										url.length());
						content = "xwan" + content;
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(content));
						startActivity(intent);
					}
					if (url.startsWith("https")) {
						int startPos = url.indexOf("https");
						String content = url
								.substring("https".length() + startPos,
										url.length());
						content = "xwan" + content;
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(content));
						startActivity(intent);
					}
					
					// 匹配 xwan:
					if (url.startsWith("xwan")) {
						if (host != null && host.equalsIgnoreCase("native")) {
							// The invite link carries this install's id as ref, as
							// SHOUTU_SHARE_URI followed by ?ref= and the id.
							if (lastpath != null && lastpath.equals("registershare")) {
								// 注册页面分享
								shareTo(AppScheme.SHOUTU_SHARE_URI+"?ref="+AppApplication.getUUid());
							} else if (lastpath != null&& lastpath.equals("article")) {
								((XWMainActivity) getActivity()).setCurrentTab(0);
							} else {
								// 其他处理
								Intent intent = new Intent(
										"android.intent.action.VIEW",
										Uri.parse(url));
								startActivity(intent);
							}
						}
					}
				}
			} catch (Exception e) {

			}
			// Always true, so the WebView never navigates to a tapped link itself; a link with no
			// scheme makes getScheme() return null, the equals call throws, and the catch drops
			// the tap.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		};

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Stops the failing load and swaps in the bundled error page from the app's assets.
			view.stopLoading();// 停止加载
			view.clearView();
			view.loadUrl("file:///android_asset/lose.html");
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			WebResourceResponse response = null;
			// Only URLs ending exactly in .js are served locally; one with a query such as
			// "a.js?v=2" goes to the network.
			if (url.endsWith(".js")) {
				try {
					String name = url.substring(url.lastIndexOf("/") + 1,
							url.length());
					String jspath = "js" + "/" + name;

					InputStream localCopy = getActivity().getAssets().open(jspath);
					response = new WebResourceResponse(
							"application/x-javascript", "UTF-8", localCopy);
				} catch (IOException e) {
					// When no asset of that name exists, open throws, the response stays null and
					// the WebView fetches the script normally.
					e.printStackTrace();
				}
			}
			return response;
		}

	};

	/**
	 * 分享
	 * 
	 * @param shoutuShareUri
	 */
	private void shareTo(String shoutuShareUri) {
		// Builds the share dialog with fixed invite text and no image, pointing at the given link;
		// it closes on an outside touch or back.
		CustomShareBoard shareBoard = new CustomShareBoard(getActivity());
		shareBoard.setCanceledOnTouchOutside(true);
		shareBoard.setCancelable(true);
		shareBoard.setImageUrl(null);
		shareBoard.setContent("一起来享玩！下载注册APP，立赠随机红包，我刚拿到3元哦~");
		shareBoard.setTitle("你的朋友正邀你下载享玩APP");
		shareBoard.setLink(shoutuShareUri);
		Log.e("分享的收徒链接:", shoutuShareUri);
		shareBoard.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
