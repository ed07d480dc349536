/*
 * Routes an incoming xwan link to a screen. A link on the expected redirect host is rewritten to
 * http and opened in the web view screen. A link on the native host opens settings, the profile
 * editor or the main screen's first tab, or shows the share board, depending on the last path
 * segment. Every other link simply finishes.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.widget.CustomShareBoard;

/**
 * 根据xwan链接跳转到对应界面
 */
public class XWRedirectActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getData();
	}
	private void getData() {
		Intent intent=getIntent();
		Uri uri=intent.getData();
		String lastpath=uri.getLastPathSegment();
		String host=uri.getHost();
		uri.getPath();
		
		// The scheme test ensures "xwan" first appears at index 0. Cutting it off keeps the
		// "://host/path…" remainder, and prefixing "http" yields the web address. The encoded
		// suffix is joined with "&" when a query is already present and with "?" otherwise.
		if(host!=null&&host.equalsIgnoreCase("a.redirect.example") && uri.getScheme().equals("xwan")){
			String url=uri.toString();
			int startPos=url.indexOf("xwan");
			// 将xwan协议换成http后打开网页
			String content=url.substring(startPos + "xwan".length(),url.length());
			content="http"+content+(content.contains("?")?"&":"?")+ AppScheme.getWebEncode();

			Intent i= new Intent(this, XWLoadWebActivity.class);
            i.putExtra("url",content);
            startActivity(i);

            finish();
		}

		if(host!=null&&host.equalsIgnoreCase("native")){
			if(lastpath!=null&&lastpath.equals("setting")){
				Intent settingIntent = new Intent(this, XWSettingActivity.class);
				startActivity(settingIntent);
				finish();
			}
			if(lastpath!=null&&lastpath.equals("persondata")){
				Intent personIntent = new Intent(this, XWUpdateInfoActivity.class);
				startActivity(personIntent);
				finish();
			}
			if(lastpath!=null&&lastpath.equals("article")){
				Intent articleIntent = new Intent(this, XWMainActivity.class);
				articleIntent.putExtra("index",0);
				startActivity(articleIntent);
				finish();
			}
			// This is the only route that stays open, with the share board shown above this
			// activity; every other route, including an unmatched one, finishes.
			if(lastpath!=null&&lastpath.equals("open")){
				shareTo();
				return;
			}
		}
		finish();

	}

	public void shareTo() {
		CustomShareBoard shareBoard=new CustomShareBoard(this);
		shareBoard.setCanceledOnTouchOutside(true);
		shareBoard.setCancelable(true);
		try {
			shareBoard.setImageUrl("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareBoard.show();
	}
}
