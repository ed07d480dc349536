/*
 * Shows the user's apprentice lists as five tabbed pages, one per level from 一级 to 五级, and keeps
 * the title set to the current page's count. Each page is an XWPayTributeFragment that the adapter
 * records by position and registers as its count listener. loadPaytributeCount rewrites the title
 * whenever a page reports a count. On a page change, the title is refreshed from that page's
 * getPaytributeCount. The title reads 收徒 until the first count arrives.
 */
package com.jalnodex.wkdz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.fragment.XWPayTributeFragment;
import com.jalnodex.wkdz.utils.DensityUtil;
import com.jalnodex.wkdz.widget.PagerSlidingTabStrip;

/**
 * 收徒列表
 */
public class XWPayTributeActivity extends BaseActivity implements View.OnClickListener {

	private TextView backBtn;
	private TextView titleTxt;
	private ViewPager viewPager;
	private PagerSlidingTabStrip Tabs;
	/**
	 * These are the tab labels. Their length also sets the page count, so adding an entry adds a
	 * page with the next level.
	 */
	private String[] title=new String[]{"一级","二级","三级","四级","五级"};
	private PayTributePagerAdapter adapter=null;
	// 按页面位置保存已创建的页面
	private SparseArray<XWPayTributeFragment> fragments=new SparseArray<XWPayTributeFragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_income);	
		this.backBtn=(TextView)this.findViewById(R.id.tv_back);
		this.backBtn.setOnClickListener(this);	
		this.titleTxt=(TextView)this.findViewById(R.id.title);
		this.titleTxt.setText("收徒");
		this.viewPager=(ViewPager)this.findViewById(R.id.view_pager);
		this.Tabs=(PagerSlidingTabStrip)this.findViewById(R.id.income_tabs);
		this.Tabs.setTextColorResource(R.drawable.btn_tab_text);//文字颜色
		this.Tabs.setTextSize(DensityUtil.dip2px(this, 15));//文字大小
		this.adapter=new PayTributePagerAdapter(this.getSupportFragmentManager());
		this.viewPager.setAdapter(adapter);
		this.Tabs.setViewPager(viewPager);
		this.Tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				 Log.e("页面改变:", position+"");
                 // The map is filled in instantiateItem, which also sees the fragments the
                 // FragmentManager restores without calling getItem.
                 XWPayTributeFragment mFragment=fragments.get(position);
                 if(mFragment!=null){
                     // If the selected page has not been instantiated yet, the title keeps its
                     // previous text.
                     int count=mFragment.getPaytributeCount();
                     titleTxt.setText("共收徒"+count+"个");
                 }
			}			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.onBackPressed();
			break;
		}
	}
	
	/**
	 * One adapter instance serves as the count listener for every page.
	 */
	private class PayTributePagerAdapter extends FragmentPagerAdapter implements XWPayTributeFragment.InTOPaytributeListener{

        public PayTributePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Levels are 1-based while positions are 0-based: position 0 builds level 1 and
			// position 4 builds level 5.
			XWPayTributeFragment fragmet=XWPayTributeFragment.newInstance(position+1);
			fragmet.setInTOPaytributeListener(this);
			fragments.put(position, fragmet);
			return fragmet;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem may return a fragment that getItem never built. Re-registering
			// the listener here makes sure that fragment also reports to this adapter.
			XWPayTributeFragment fragmet=(XWPayTributeFragment)super.instantiateItem(container, position);
			fragmet.setInTOPaytributeListener(this);
			fragments.put(position, fragmet);
			return fragmet;
		}

		@Override
		public int getCount() {
			return title.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public void loadPaytributeCount(int count) {
			 Log.e("我被回调啦:", "**********");
			 titleTxt.setText("共收徒"+count+"个");
		}
		
	}
}
