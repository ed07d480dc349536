/*
 * Keeps one checked RadioButton across nested layouts. Every radio button found when a child is
 * added gets a shared listener. A newly checked button unchecks the previous one, found by id, and
 * becomes mCheckedId, and the outer listener hears each new checked id.
 */
package com.jalnodex.wkdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以任意嵌套布局的RadioGroup：其中所有层级的RadioButton互斥。
 */
public class FlowRadioGroup extends LinearLayout {

	private int mCheckedId = View.NO_ID;
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Skips the unchecks this group makes itself and any uncheck event, so only a new
			// selection changes mCheckedId.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			uncheckCurrent(buttonView.getId());
			setCheckedId(buttonView.getId());
		}
	};

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Hooking runs once, as the child is added; radio buttons put later inside an already
		// added layout are not hooked.
		hookRadioButtons(child);
		super.addView(child, index, params);
	}

	private void hookRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
			if (button.isChecked()) {
				uncheckCurrent(button.getId());
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				hookRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void uncheckCurrent(int newId) {
		// Buttons need distinct ids: a shared id counts as the same button, and findViewById
		// returns only the first match.
		if (mCheckedId == View.NO_ID || mCheckedId == newId) {
			return;
		}
		View current = findViewById(mCheckedId);
		if (current instanceof RadioButton) {
			// The flag stops the shared listener from reacting to this unchecking by the group
			// itself.
			mProtectFromCheckedChange = true;
			((RadioButton) current).setChecked(false);
			mProtectFromCheckedChange = false;
		}
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}
}
