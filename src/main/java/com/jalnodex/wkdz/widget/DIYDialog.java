/*
 * Builds a dialog from a layout resource and walks its whole view tree to attach one click
 * listener. It then docks the window by gravity at full screen width, with wrap-content height and
 * the given animation style.
 */
package com.jalnodex.wkdz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自定义布局的对话框：整屏宽，按gravity停靠，布局里可点击的控件都交给同一个点击监听。
 */
public class DIYDialog extends Dialog {

	public DIYDialog(Context context, int theme, int gravity, int animStyle, int layoutRes,
			View.OnClickListener listener) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		// A layout whose root is a single view gets no listener at all, even if that view is
		// clickable.
		if (view instanceof ViewGroup) {
			bindClickListener((ViewGroup) view, listener);
		}
		setContentView(view);
		Window window = getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(animStyle);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * 可点击的子控件，以及带id的文字控件（含按钮），都设置监听，调用方按id区分。
	 */
	private void bindClickListener(ViewGroup group, View.OnClickListener listener) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A TextView that is not clickable is hooked only when it has an id, so id-less labels
			// stay inert. Setting the listener also makes a view clickable.
			if (child.isClickable() || (child instanceof TextView && child.getId() != View.NO_ID)) {
				child.setOnClickListener(listener);
			}
			if (child instanceof ViewGroup) {
				bindClickListener((ViewGroup) child, listener);
			}
		}
	}
}
