/*
 * Reuses the views of pages the pager removes. destroyItem detaches a page's view and pools it,
 * and instantiateItem hands the most recently pooled view to getView as convertView, then adds the
 * result to the container.
 */
package com.jalnodex.wkdz.widget;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 回收页面View的PagerAdapter，移除的页面交给下一次getView复用。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> recycledViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pooled views are not tied to a position, so getView must fully rebind any convertView;
		// it is null when the pool is empty.
		View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is the match.
		return view == object;
	}

	public abstract View getView(int position, View convertView, ViewGroup container);
}
