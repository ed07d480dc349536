/*
 * Shows two ranking groups, article ranks and user ranks, each as a tab strip over its own
 * ViewPager, with two radio buttons choosing which group is visible. Both pagers are built at once
 * in onCreateView, with adapters over the same child fragment manager. showRank only toggles
 * visibility and the buttons' checked state. The adapter maps each page position to a type number
 * from the arrays below and creates the matching list fragment.
 */
package com.jalnodex.wkdz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.utils.DensityUtil;
import com.jalnodex.wkdz.widget.PagerSlidingTabStrip;

/**
 * 排行: 文章排行(按日、周、月) 和 用户排行(分享数、收益), 由顶部两个选项切换
 */
public class XWPaiHangFragment extends Fragment implements View.OnClickListener {

	// 文章排行的类型, 即 XWBaowenDataListFragment 的 cid (haipin.Rank.baowen 的 type)
	private int[] baowenTypes = new int[]{1, 2, 3};
	/**
	 * Titles are indexed in step with baowenTypes, and the two arrays must keep the same length
	 * because getCount uses the types array.
	 */
	private String[] baowenTitles = new String[]{"日榜", "周榜", "月榜"};
	// 用户排行的类型, 即 XWFragmentShare 的 type: 1 分享数, 2 收益
	private int[] userTypes = new int[]{1, 2};
	/**
	 * Must stay as long as userTypes, for the same reason.
	 */
	private String[] userTitles = new String[]{"分享排行", "收益排行"};

	private RadioButton baowenBtn;
	private RadioButton userBtn;
	private PagerSlidingTabStrip baowenTabs;
	private PagerSlidingTabStrip userTabs;
	private ViewPager baowenPager;
	private ViewPager userPager;
	/**
	 * Which group is visible; it is kept across view recreation, so onCreateView restores the last
	 * choice.
	 */
	private boolean showUser = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View group = inflater.inflate(R.layout.xw_fragment_phang, container, false);
		baowenBtn = (RadioButton) group.findViewById(R.id.rbt_ph_bw);
		userBtn = (RadioButton) group.findViewById(R.id.rbt_ph_user);
		baowenBtn.setOnClickListener(this);
		userBtn.setOnClickListener(this);
		baowenTabs = (PagerSlidingTabStrip) group.findViewById(R.id.baowen_tabs);
		userTabs = (PagerSlidingTabStrip) group.findViewById(R.id.user_tabs);
		baowenPager = (ViewPager) group.findViewById(R.id.viewpager);
		userPager = (ViewPager) group.findViewById(R.id.view_pager);
		// Both adapters share the child fragment manager, and FragmentPagerAdapter tells their
		// pages apart by the pager's view id, so the two pagers need different ids.
		baowenPager.setAdapter(new RankPagerAdapter(getChildFragmentManager(), false));
		userPager.setAdapter(new RankPagerAdapter(getChildFragmentManager(), true));
		initTabs(baowenTabs, baowenPager);
		initTabs(userTabs, userPager);
		// Applies the stored group before the view is returned, so the first frame already shows
		// only one group.
		showRank(showUser);
		return group;
	}

	private void initTabs(PagerSlidingTabStrip tabs, ViewPager pager) {
		tabs.setTextColorResource(R.drawable.btn_tab_text);
		tabs.setTextSize(DensityUtil.dip2px(getActivity(), 15));
		tabs.setViewPager(pager);
	}

	/**
	 * 隐藏的那组页面在第一次显示前不会创建, 所以用户排行只在选中后才加载
	 */
	private void showRank(boolean user) {
		showUser = user;
		baowenBtn.setChecked(!user);
		userBtn.setChecked(user);
		baowenTabs.setVisibility(user ? View.GONE : View.VISIBLE);
		baowenPager.setVisibility(user ? View.GONE : View.VISIBLE);
		userTabs.setVisibility(user ? View.VISIBLE : View.GONE);
		userPager.setVisibility(user ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbt_ph_bw:
			showRank(false);
			break;
		case R.id.rbt_ph_user:
			showRank(true);
			break;
		default:
			break;
		}
	}

	private class RankPagerAdapter extends FragmentPagerAdapter {
		private boolean user;

		public RankPagerAdapter(FragmentManager fm, boolean user) {
			super(fm);
			this.user = user;
		}

		@Override
		public Fragment getItem(int position) {
			if (user) {
				return XWFragmentShare.newInstance(userTypes[position]);
			}
			return XWBaowenDataListFragment.newInstance(baowenTypes[position]);
		}

		@Override
		public int getCount() {
			return user ? userTypes.length : baowenTypes.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return user ? userTitles[position] : baowenTitles[position];
		}
	}
}
