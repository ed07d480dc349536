/*
 * Shows one tab per page of a ViewPager and keeps it in step with the pager. setViewPager
 * registers the strip as the pager's page-change listener and builds the tabs from the adapter's
 * titles. Tab clicks only move the pager, and the pager's callbacks then update the selected
 * styling, scroll the selected tab toward the centre and move the underline. During a swipe the
 * underline is interpolated between the current tab and the next, and it takes the selected tab's
 * text colour. Every callback is then passed on to the optional delegate listener.
 */
package com.jalnodex.wkdz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：标题取自adapter的getPageTitle，点击标签切换页面，当前标签下画一条指示线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Receives every pager callback after the strip has handled it; null means none.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;

	/**
	 * Page whose tab is styled as selected; it changes only in onPageSelected or a rebuild.
	 */
	private int selectedPosition = 0;
	/**
	 * Page at the left of an ongoing swipe and the fraction of the way to the next one;
	 * onPageScrolled sets both, and they only place the underline.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	private ColorStateList tabTextColor;
	private int tabTextSize;
	private final int tabPadding;
	private final int indicatorHeight;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab row stretch to the strip's width when the tabs are narrower, so each tab's
		// weight can share out the spare space.
		setFillViewport(true);
		// Keeps onDraw running for this container, which is where the underline is painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		// Pixel sizes are truncated: at density 1.5 the padding is 18 px and the underline 3 px.
		tabPadding = (int) (12 * density);
		indicatorHeight = (int) (2 * density);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from a previously set pager so its page changes no longer drive this strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(this);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		// The pager must already have its adapter, since the rebuild reads it.
		notifyDataSetChanged();
	}

	/**
	 * 按adapter当前的页面重建标签。
	 */
	public void notifyDataSetChanged() {
		// Tabs follow the adapter's order, so a child's index is its page position; selection,
		// centring and the underline all rely on that.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		// Starts the underline under the current page with no swipe in progress.
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager; styling and scrolling happen when the pager reports the
				// selection back.
				pager.setCurrentItem(position);
			}
		});
		// Weight 1 on a wrap-content width shares any leftover width equally among the tabs.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Colour and size are applied only once set (colour non-null, size above zero),
			// otherwise the TextView defaults stay; the selected flag is what a colour selector
			// reacts to.
			if (tabTextColor != null) {
				tab.setTextColor(tabTextColor);
			}
			if (tabTextSize > 0) {
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			}
			tab.setSelected(i == selectedPosition);
		}
	}

	/**
	 * 标签文字颜色，资源为带selected状态的颜色选择器。
	 */
	public void setTextColorResource(int resId) {
		tabTextColor = getResources().getColorStateList(resId);
		updateTabStyles();
	}

	/**
	 * 标签文字大小，单位px。
	 */
	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		TextView selected = (TextView) tabsContainer.getChildAt(selectedPosition);
		// No tabs yet, or a stored position past the end of the rebuilt list: nothing to draw.
		if (current == null || selected == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// During a swipe both edges slide toward the next tab: with the current tab at 0 to 100,
		// the next at 100 to 250 and an offset of 0.4, the line spans 40 to 160.
		if (currentPositionOffset > 0f && next != null) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		// Using the selected tab's resolved text colour makes the line follow the selector's
		// selected colour.
		indicatorPaint.setColor(selected.getCurrentTextColor());
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPosition = position;
		currentPositionOffset = positionOffset;
		invalidate();
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectedPosition = position;
		updateTabStyles();
		View tab = tabsContainer.getChildAt(position);
		// Null when the position has no tab. With a strip 400 px wide and a tab 100 px wide at
		// left 500, the target scroll is 500 - 150 = 350.
		if (tab != null) {
			// 让选中的标签尽量居中
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
		if (delegatePageListener != null) {
			delegatePageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Once the swipe settles, snaps the underline to the pager's item and clears any
			// leftover fraction.
			currentPosition = pager.getCurrentItem();
			currentPositionOffset = 0f;
			invalidate();
		}
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrollStateChanged(state);
		}
	}
}
