/*
 * Shows an article page in a WebView and lets the user share it, then claims a reward packet the
 * server may grant for that share. onCreate reads the intent extras, sets up the WebView and loads
 * the article URL. As pages load, the WebViewClient keeps arcUrl, aid, typeid, imageUrl and
 * arctitle up to date, so a page link that asks for sharing opens the share board with current
 * values. When a share completes, updateShareAction reports it through the presenter and
 * shareResult may show a packet dialog; tapping the dialog calls openPacket, whose reply reaches
 * openPacketResult. mShareEntity carries the share reply from shareResult over to
 * openPacketResult.
 */
package com.jalnodex.wkdz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ResponeBaseEntity;
import com.jalnodex.wkdz.model.XWShareResultRntity;
import com.jalnodex.wkdz.presenter.ShareMangerPresenter;
import com.jalnodex.wkdz.presenter.ShareMangerView;
import com.jalnodex.wkdz.widget.CustomShareBoard;
import com.jalnodex.wkdz.widget.NetErrorView;
import com.jalnodex.wkdz.widget.PacketDialogBuilder;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * T is the response type the presenters hand back; each Class-to-Class<T> cast below is unchecked
 * and depends on the entity class the request builder was given.
 */
public class XWArtickeDetailsActivity<T> extends BaseActivity implements
		ShareMangerView<T>, View.OnClickListener, NetErrorView.NetErrorReloadListener, CustomShareBoard.ShareCompleteListener {

	WebView webView;
	TextView tv_back, tv_title;
	Context Mcontext;
	private NetErrorView netErrorView;
	private ShareMangerPresenter<T> presenter = null;
	/**
	 * Holds the last successful share reply until its packet is opened; it is cleared after a
	 * successful open, so the amount dialog shows once per share.
	 */
	private XWShareResultRntity mShareEntity = null;
	private Dialog mDialog;
	private UMShareAPI mUMShareAPI = null;
	private String imageUrl = null; // 文章图片
	private String arctitle = null; // 文章标题
	private String arcUrl = null; // 文章地址
	/**
	 * Starts from the intent extra and is replaced by any number parsed from each finished page
	 * URL.
	 */
	private String aid=null;
	/**
	 * Defaults to 1 when the intent has no "typeid"; updateShareAction sends 0 in place of -1.
	 */
	private int typeid=1;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_articdetails);
		mUMShareAPI = UMShareAPI.get(this);
		Mcontext = this;
		getdata();
		initview();
		presenter = new ShareMangerPresenter<T>(this, this);
	}
	/**
	 * Referral value from the intent; when it is null, share and packet requests fall back to
	 * AppApplication.getRef().
	 */
	private String ref = null;

	/**
	 * Must run before initview, because initview loads arcUrl straight away.
	 */
	private void getdata() {
		arcUrl = getIntent().getStringExtra("url");
		arctitle = getIntent().getStringExtra("title");
		aid=getIntent().getStringExtra("aid");
		typeid=getIntent().getIntExtra("typeid", 1);
		ref = getIntent().getStringExtra("ref");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initview() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		netErrorView = (NetErrorView) findViewById(R.id.netErrorView);
		progressBar = (ProgressBar) findViewById(R.id.MyprogressBar);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.btn_progress_webview));
		tv_back.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//JS必须打开
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js window.open操作允许执行
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认加载模式
		//类似于WebViewClient(系统主回调)，管理者WebView的各种通知、请求事件等，
		//js回调
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("文章标题:", (title!=null?title:"******"));
				// Each received title replaces arctitle; the document.title script in
				// onPageFinished can overwrite it again on newer systems.
				arctitle=title;
			}
			//进度条
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if(progressBar!=null){
					// Only exactly 100 hides the bar; any lower value shows it again, so a later
					// navigation brings the bar back.
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);//加载完网页进度条消失
					} else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
						progressBar.setProgress(newProgress);
					}
				}
			}
		});
		// client is a field initialised when the activity is constructed, so it is already set by
		// the time onCreate runs.
		webView.setWebViewClient(client);
		webView.loadUrl(arcUrl);
	}

	private WebViewClient client = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Reset for each page so shouldInterceptRequest records the first .jpg of the new page
			// rather than keeping the previous page's image.
			imageUrl=null;
			Log.e("onPageStarted:", "*************");
		}
		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			Log.e("文章详情地址:", url);
			// Later shares and reloadUrl use the last finished URL rather than the one from the
			// intent, unless it is the bundled error page.
			if (!url.equals("file:///android_asset/lose.html")) {
				arcUrl = url;
			}
			try {
				// "/a/aid/123/x.html" gives "123". For ".../aid/456.html" this pattern fails for
				// lack of a trailing slash, and the fallback matches on the text before ".html",
				// giving "456". A URL without ".html" makes indexOf return -1, substring throws,
				// and the catch leaves aid unchanged.
				Pattern sPattern = Pattern.compile("/aid/(\\d+)/");
				Matcher sMatcher = sPattern.matcher(url);
				if (sMatcher.find()) {
					Log.e("aid:", sMatcher.group(1));
					aid=sMatcher.group(1);
				}else{
					Pattern sPattern2 = Pattern.compile("/aid/(\\d+)");
					Matcher sMatcher2 = sPattern2.matcher(url.substring(0, url.indexOf(".html")));
					if (sMatcher2.find()) {
						Log.e("aid在结尾-aid:", sMatcher2.group(1));
						aid=sMatcher2.group(1);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			//typeid
			try {
				// Same two-step match as aid. A digit run too long for an int makes parseInt
				// throw, and the catch keeps the previous typeid.
				Pattern sPattern = Pattern.compile("/typeid/(\\d+)/");
				Matcher sMatcher = sPattern.matcher(url);
				if (sMatcher.find()) {
					String groupstr = sMatcher.group(1);
					Log.e("typeid:", groupstr);
					typeid=Integer.parseInt(groupstr);
				}else{
					Pattern sPattern2 = Pattern.compile("/typeid/(\\d+)");
					Matcher sMatcher2 = sPattern2.matcher(url.substring(0, url.indexOf(".html")));
					if (sMatcher2.find()) {
						String groupstr = sMatcher2.group(1);
						Log.e("typeid在结尾-typeid:", groupstr);
						typeid=Integer.parseInt(groupstr);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			//依次完成页面js--》图片,标题,等操作
			String script = "document.getElementsByTagName('img')[0].src";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //判断系统版本
				view.evaluateJavascript(script, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						Log.e("图片地址(处理前):", value);
						// "http://placekitten.com/49/49"(String去引号)--->同arctitle处理
						String valuenew=null;
						// A page with no img element yields the literal text "null".
						if (value!=null && !value.equals("null")) {
							// The callback value is JSON-encoded, so the surrounding quotes are
							// cut off; "\"abc\"" becomes "abc". This result overwrites any image
							// picked up while the page was loading; a page without an image keeps it.
							valuenew = value.substring(1, value.length()-1);
						}else{
							valuenew=imageUrl;
						}
						imageUrl=valuenew;
						Log.e("图片地址(处理后):",imageUrl+"");
					}
				});
				// document.title is also returned JSON-quoted, and the quotes are cut the same
				// way: "\"My page\"" becomes "My page".
				String scriptTitle = "document.title";
				view.evaluateJavascript(scriptTitle, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						Log.e("文章标题(处理前):",value);
						String valuenew=null;
						if (value!=null) {
							valuenew = value.substring(1, value.length()-1);
						}else{
							valuenew=value;
						}
						arctitle=valuenew;
						Log.e("文章标题(处理后):",arctitle);
					}
				});
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			Log.e("shouldInterceptRequest:", "11111");
			WebResourceResponse response=null;
			if (url.endsWith(".js")) {
				try {
					String jsRelPath = url.substring(url.lastIndexOf("/") + 1,
							url.length());
					String jsPath = "js/" + jsRelPath;
					InputStream localCopy = Mcontext.getAssets().open(jsPath);
					response = new WebResourceResponse("text/javascript",
							"UTF-8", localCopy);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only URLs ending exactly in ".jpg" count. Later .jpg requests find imageUrl already
			// set and leave it alone; the request itself is never blocked.
			if (url.endsWith(".jpg")) {
				// 取第一个的jpg作为分享图片
				if (imageUrl == null) {
					imageUrl = url;
				}
				Log.e("firstImageUrl:", imageUrl);
			}
			return response;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri originalUri = Uri.parse(url);
				String lastSegment = originalUri.getLastPathSegment();
				String host = originalUri.getHost();
				if (originalUri.getScheme().equals("mailto")
						|| originalUri.getScheme().equals("geo")
						|| originalUri.getScheme().equals("tel")) {
					// 拨打电话,发送信件确认
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("xwan")) {
					if (host != null && host.equalsIgnoreCase("native")
							&& lastSegment != null
							&& lastSegment.equals("detailshare")) {
						share();
					}
				} else {
					view.loadUrl(url);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// onPageFinished does not store the error page's URL, so reloadUrl retries the last
			// real page.
			view.loadUrl("file:///android_asset/lose.html");
		}

	};
	
	@SuppressWarnings("deprecation")
	protected void share() {
		CustomShareBoard shareBoard = new CustomShareBoard(XWArtickeDetailsActivity.this);  
		shareBoard.setCanceledOnTouchOutside(true);
		shareBoard.setCancelable(true);
		shareBoard.setShareCompleteListener(this);
		if (imageUrl==null) {
			showToast("没有图片");
		}else{
			shareBoard.setImageUrl(imageUrl);
			shareBoard.setContent(arctitle);
			shareBoard.setTitle(arctitle);
			shareBoard.setLink(arcUrl);
			shareBoard.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after destroy stops a second destroy from running on the same WebView.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void reloadUrl() {
		netErrorView.setVisibility(View.GONE);
		webView.loadUrl(arcUrl);
	}

	@Override
	public void updateShareAction(String source) {
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"http://api.newsapp.example", "haipin.share.index",
				XWShareResultRntity.class);
		params.putParam("aid", aid);
		params.putParam("destination", source);
		params.putParam("typeid", typeid!=-1?typeid:0);
		params.putParam("ref", ref != null ? ref : AppApplication.getRef());
		presenter.share(params.getUrl(), params.getSignedMap(),
				(Class<T>) params.getRespClass());
	}

	@Override
	public void shareResult(Object data) {
		if (data instanceof XWShareResultRntity) {
			mShareEntity = (XWShareResultRntity) data;
			if(mShareEntity.getResult() == null){
				showToast("服务器忙!");
				return;
			}
			int code = mShareEntity.getResult().getStatus();
			double money = mShareEntity.getResult().getAmount();
			if (code == 1) {
				showToast("分享成功!");
				if (money > 0) {
					mDialog = PacketDialogBuilder.showPacketDialog(this,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openPacket(mShareEntity.getResult().getId(),
											8, ref != null ? ref
													: AppApplication.getRef());
								}
							}, 2);
					mDialog.show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share SDK, which needs it to finish share flows that come
		// back through activity results.
		mUMShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void openPacketResult(T data) {
		// Success needs code 200, a non-null result and status 1. The amount shown comes from the
		// stored share reply, and clearing mShareEntity makes a repeated success reply do nothing.
		if (data != null && data instanceof ResponeBaseEntity) {
			ResponeBaseEntity entity = (ResponeBaseEntity) data;
			if (entity.getCode() == 200 && entity.getResult() != null
					&& entity.getResult().getStatus() == 1) {
				if (mShareEntity != null) {
					mDialog.dismiss();
					PacketDialogBuilder.showSevenPacketDialog(this, mShareEntity
							.getResult().getAmount(), 2);
					mShareEntity = null;
				}
			} else {
				showToast("开红包失败,请重新尝试");
			}
		} else {
			showToast("服务器忙,请稍后再试");
		}
	}

	private void openPacket(int id, int type, String ref) {
		// A fresh presenter is built here; its results still reach this activity, because the
		// activity is passed as the view.
		ShareMangerPresenter<T> presenter = new ShareMangerPresenter<T>(this, this);
		ExPostParameterBuilder params = new ExPostParameterBuilder("http://api.newsapp.example", "haipin.Hongbao.open",
				ResponeBaseEntity.class);
		params.putParam("id", id);
		params.putParam("type", type);
		params.putParam("ref", ref);
		presenter.openPacket(params.getUrl(), params.getSignedMap(), (Class<T>) params.getRespClass());
	}
}
