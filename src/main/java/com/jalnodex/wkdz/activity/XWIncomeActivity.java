/*
 * Shows income details in two swipeable tabs under a title chosen from the "type" extra. The
 * adapter builds one XWIncomeFragment per tab, passing invite 1 or 2 from the tab position and the
 * same type to both, so both pages filter by the same day. The tab strip takes its titles from the
 * title array, whose length also sets the page count.
 */
package com.jalnodex.wkdz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.fragment.XWIncomeFragment;
import com.jalnodex.wkdz.utils.DensityUtil;
import com.jalnodex.wkdz.widget.PagerSlidingTabStrip;

/**
 * 收益明细: 我的收益(invite 1) 和 徒弟贡献(invite 2). "type" 为 today / yesterday 时只看当天, 不传看全部.
 */
public class XWIncomeActivity extends BaseActivity implements View.OnClickListener {

	private TextView backBtn;
	private TextView titleTxt;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabs;
	private String[] title = new String[]{"我的收益", "徒弟贡献"};
	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_income);
		// The type may be null, meaning all records.
		type = getIntent().getStringExtra("type");
		backBtn = (TextView) findViewById(R.id.tv_back);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.title);
		// Calling equals on the literal keeps a null type safe; any value other than the two shown
		// falls through to the general title.
		if ("today".equals(type)) {
			titleTxt.setText("今日收益");
		} else if ("yesterday".equals(type)) {
			titleTxt.setText("昨日收益");
		} else {
			titleTxt.setText("收益明细");
		}
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.income_tabs);
		tabs.setTextColorResource(R.drawable.btn_tab_text);
		// The size is converted from dip to pixels, so the text looks the same across screen
		// densities.
		tabs.setTextSize(DensityUtil.dip2px(this, 15));
		viewPager.setAdapter(new IncomePagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(viewPager);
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

	private class IncomePagerAdapter extends FragmentPagerAdapter {

		public IncomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * type is passed unchanged to both pages, so the two tabs always cover the same period.
		 */
		@Override
		public Fragment getItem(int position) {
			// 第一页 invite 1, 第二页 invite 2
			return XWIncomeFragment.newInstance(position + 1, type);
		}

		@Override
		public int getCount() {
			// The page count follows the title array: a third title would add a page that getItem
			// creates with invite 3.
			return title.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}
	}
}
