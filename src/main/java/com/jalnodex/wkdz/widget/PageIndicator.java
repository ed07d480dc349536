/*
 * Contract for an indicator bound to a ViewPager: it receives page-change events itself, takes the
 * pager, optionally with a starting page, and accepts a separate page-change listener.
 */
package com.jalnodex.wkdz.widget;

import android.support.v4.view.ViewPager;

/**
 * 主要对viewpager进行bind。
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager viewPager);
	
	void setViewPager(ViewPager view, int initialPosition);
	
	/**
	 * 通知对象，显示的页面已经被改变了。
	 */
	void setCurrentItem(int item);
	
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	/**
	 * 页数量发生变化时，调用该函数。
	 */
	void notifyDataSetChanged();
}
