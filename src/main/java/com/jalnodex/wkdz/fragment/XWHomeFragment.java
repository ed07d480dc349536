/*
 * Shows one article list page per channel in the user's channel list, with a tab strip that
 * follows a ViewPager. Each time ArticleFragmentPagerAdapter is built it reads the channel list
 * from the local database, and every page count, title, id and fragment comes from that list. The
 * search icon and the more-columns button each open an activity with a right-to-left slide.
 * RefreshDataReceiver is registered in onCreate and unregistered in onDestroy; on the refresh
 * action it rebuilds the adapter so the pager and tabs pick up a changed channel list. Activity
 * results are passed on to the last page fragment the adapter created.
 */
package com.jalnodex.wkdz.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.activity.ChannelActivity;
import com.jalnodex.wkdz.activity.XWSearchActivity;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.XWChannelEntity;
import com.jalnodex.wkdz.utils.DensityUtil;
import com.jalnodex.wkdz.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class XWHomeFragment extends LazyFragment implements View.OnClickListener {
	private View rootView = null;
	/**
	 * Set by getItem, so it is the last page the adapter created, which is not always the page on
	 * screen; it stays null until the first page is built.
	 */
	private Fragment mCurrent = null;
	private ViewPager mViewPager;
	/**
	 * Replaced each time an ArticleFragmentPagerAdapter is constructed, so the adapter in use
	 * always reads the most recent load.
	 */
	private List<XWChannelEntity.Result.Channel> userChannelList = null;
	/**
	 * Created with the field, so the same instance is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private RefreshDataReceiver receiver = new RefreshDataReceiver();
	private PagerSlidingTabStrip mTabStrip;

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container) {
		View group = inflater.inflate(R.layout.xw_fragment_home, container, false);
        //查找
        group.findViewById(R.id.ic_serch).setOnClickListener(this);
		group.findViewById(R.id.button_more_columns).setOnClickListener(this);
		mViewPager = (ViewPager) group.findViewById(R.id.viewpager);
        // Constructing the adapter loads userChannelList, so the count and titles are ready before
        // the tab strip reads them below.
        ArticleFragmentPagerAdapter adapter = new ArticleFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
		mTabStrip = (PagerSlidingTabStrip) group.findViewById(R.id.tabStrip);
		mTabStrip.setTextColorResource(R.drawable.btn_tab_text);
		// 15 is given in dp and converted to pixels for the screen density.
		mTabStrip.setTextSize(DensityUtil.dip2px(getActivity(),15));
		// Bound after setAdapter so the strip can read the page count and titles when it builds
		// its tabs.
		mTabStrip.setViewPager(mViewPager);
		return group;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(RefreshDataReceiver.ACTION);
        // Registered on the host activity, not on the fragment, which is why onDestroy must
        // unregister it on the same activity.
        getActivity().registerReceiver(receiver, filter);
	}

	@Override
	protected void onPrepared() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.button_more_columns:
              Intent intent_more = new Intent(getActivity(),ChannelActivity.class);
              startActivity(intent_more);
			  // Called straight after startActivity so the new screen slides in from the right and
			  // this one slides out to the left.
			  getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
        case R.id.ic_serch:
              Intent intent_serch = new Intent(getActivity(), XWSearchActivity.class);
              startActivity(intent_serch);
              getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
              break;
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The page fragment gets the result first, then the normal fragment handling runs.
		if (mCurrent != null) {
			mCurrent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    class ArticleFragmentPagerAdapter extends FragmentPagerAdapter {


        public ArticleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            ChannelManage channelManage = ChannelManage
                    .getManage(AppApplication.getApp().getSQLHelper());

            // 获取用户频道列表
            userChannelList = (ArrayList<XWChannelEntity.Result.Channel>) channelManage.getUserChannel();

        }

        @Override
        public Fragment getItem(int paramInt) {
            // The position indexes straight into userChannelList, and the channel id is passed as
            // a string to the new article fragment.
            int cid = userChannelList.get(paramInt).getId();
            mCurrent = XWArticleFragment.newInstance(cid+"");
            return mCurrent;
        }

        @Override
        public long getItemId(int position) {
            return userChannelList.get(position).getId();
        }

        @Override
        public int getCount() {

            return userChannelList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return userChannelList.get(position).getTypename();
        }
    }

    private class RefreshDataReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.jalnodex.xwang.refreshChannel";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals(ACTION)) {
                    // A new adapter is used rather than a data change notice, because only the
                    // constructor re-reads the channel list; the tab strip is then bound again to
                    // redraw its tabs.
                    mViewPager.setAdapter(new ArticleFragmentPagerAdapter(getChildFragmentManager()));
                    mTabStrip.setViewPager(mViewPager);
                }
            }
        }
    }
}
