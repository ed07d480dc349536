/*
 * Hosts the four main tabs in a FragmentTabHost and routes incoming intents. onCreate adds the
 * tabs from three parallel arrays, selects the tab given by the "index" extra, and on a first
 * start opens any pushed uri. onNewIntent repeats the tab choice and the uri handling for an
 * intent delivered to the running instance. The activity registers with XWActivityManger on create
 * and removes itself on destroy.
 */
package com.jalnodex.wkdz.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.XWActivityManger;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.fragment.CQFragmentMe;
import com.jalnodex.wkdz.fragment.CQFragmentST;
import com.jalnodex.wkdz.fragment.XWHomeFragment;
import com.jalnodex.wkdz.fragment.XWPaiHangFragment;

/**
 * 主界面: 首页、排行、收徒、我的 四个标签. 传入的 index 选择标签, 推送带来的 uri 交给系统打开.
 */
public class XWMainActivity extends BaseActivity {

	private static final String SHOUTU_URL = "http://a.app-host.example/shoutu/index.html";

	private FragmentTabHost mTabHost;

	private String[] tabTitles = new String[]{"首页", "排行", "收徒", "我的"};
	private int[] tabIcons = new int[]{R.drawable.tab_home_btn, R.drawable.tab_square_btn,
			R.drawable.tab_message_btn, R.drawable.tab_selfinfo_btn};
	/**
	 * Titles, icons and fragment classes are parallel arrays: entry i in each must describe the
	 * same tab.
	 */
	private Class<?>[] tabFragments = new Class<?>[]{XWHomeFragment.class, XWPaiHangFragment.class,
			CQFragmentST.class, CQFragmentMe.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		XWActivityManger.getInstance().addActivity(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < tabTitles.length; i++) {
			Bundle args = null;
			// Only the CQFragmentST tab gets arguments: the page address plus the query string
			// from AppScheme.getWebEncode(); the other tabs get null.
			if (tabFragments[i] == CQFragmentST.class) {
				args = new Bundle();
				args.putString("url", SHOUTU_URL + "?" + AppScheme.getWebEncode());
			}
			mTabHost.addTab(mTabHost.newTabSpec(tabTitles[i]).setIndicator(getTabItemView(i)),
					tabFragments[i], args);
		}
		mTabHost.getTabWidget().setDividerDrawable(null);
		// An index outside 0 to 3 is passed to the tab host unchecked.
		setCurrentTab(getIntent().getIntExtra("index", 0));
		// On recreation from saved state the uri is not opened again, so a rotation does not
		// relaunch the same link.
		if (savedInstanceState == null) {
			openPushUri(getIntent());
		}
	}

	@Override
	protected void onDestroy() {
		XWActivityManger.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this newest intent rather than the original.
		setIntent(intent);
		// With no index extra, the current tab stays selected.
		setCurrentTab(intent.getIntExtra("index", mTabHost.getCurrentTab()));
		openPushUri(intent);
	}

	public void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	private View getTabItemView(int index) {
		// Inflated without a parent; the tab host attaches the view when the tab is added.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		ImageView icon = (ImageView) view.findViewById(R.id.imageview);
		icon.setImageResource(tabIcons[index]);
		TextView title = (TextView) view.findViewById(R.id.textview);
		title.setText(tabTitles[index]);
		return view;
	}

	/**
	 * 推送的链接可能在 data 里(应用在运行时), 也可能在 "uri" 里(经启动页转来)
	 */
	private void openPushUri(Intent intent) {
		// The intent's data wins; the "uri" string extra is used only when data is null and the
		// extra is not empty.
		Uri uri = intent.getData();
		if (uri == null && !TextUtils.isEmpty(intent.getStringExtra("uri"))) {
			uri = Uri.parse(intent.getStringExtra("uri"));
		}
		if (uri == null) {
			return;
		}
		try {
			// The link goes to whichever app handles ACTION_VIEW; if none exists, the exception is
			// logged and the main screen stays.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
