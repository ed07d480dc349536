/*
 * Pages forward on a timer: startAutoScroll() posts scrollTask, which advances one page and
 * reposts itself every interval ms on a handler tied to the creating thread. dispatchTouchEvent
 * pauses the timer on press and applies the border mode when a drag starts at the first or last
 * page. On release it restarts the full interval. Detaching from the window removes the pending
 * task, so posting stops.
 */
package com.jalnodex.wkdz.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager，按interval间隔翻到下一页。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 滑到边界时不做处理 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** 滑到边界时交给父控件处理 */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 1;
	/** 滑到边界时跳到另一端 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 2;

	private long interval = 1500;
	private boolean isCycle = true;
	private boolean isBorderAnimation = true;
	/**
	 * Defaults to NONE, so the border modes only act after setSlideBorderMode.
	 */
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isAutoScroll = false;
	private GestureDetector gestureDetector;
	private float downX;
	private int downPage;

	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated calls from stacking several timers that would page faster
		// than interval.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	/**
	 * 翻到下一页，最后一页之后在循环模式下回到第一页。
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or only one page there is nowhere to go, but the task still reposts
		// itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (isCycle) {
			setCurrentItem(0, isBorderAnimation);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// 手指按下时暂停轮播，抬起后重新计时
			handler.removeCallbacks(scrollTask);
			downX = ev.getX();
			downPage = getCurrentItem();
		}
		boolean handled = super.dispatchTouchEvent(ev);
		PagerAdapter adapter = getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			int last = adapter.getCount() - 1;
			// Direction is judged against the press position. On page 0 a finger moving right
			// pulls past the start, and on the last page moving left pulls past the end.
			boolean outOfFirst = downPage == 0 && ev.getX() > downX;
			boolean outOfLast = downPage == last && ev.getX() < downX;
			if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && action == MotionEvent.ACTION_MOVE
					&& (outOfFirst || outOfLast) && getParent() != null) {
				// Lets the parent intercept again, so an enclosing scroller can take the drag the
				// pager cannot use.
				getParent().requestDisallowInterceptTouchEvent(false);
			} else if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && action == MotionEvent.ACTION_UP) {
				if (outOfFirst) {
					setCurrentItem(last, isBorderAnimation);
				} else if (outOfLast) {
					setCurrentItem(0, isBorderAnimation);
				}
			}
		}
		// Restarts only when auto scrolling was started, so touches alone never begin the timer.
		if (isAutoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, interval);
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
