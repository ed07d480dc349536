/*
 * Passes every constructor argument unchanged to DIYDialog and adds no behaviour of its own.
 */
package com.jalnodex.wkdz.widget;

import android.content.Context;
import android.view.View;

/**
 * 与DIYDialog相同的自定义布局对话框。
 */
public class XWDIYDialog extends DIYDialog {

	public XWDIYDialog(Context context, int theme, int gravity, int animStyle, int layoutRes,
			View.OnClickListener listener) {
		super(context, theme, gravity, animStyle, layoutRes, listener);
	}
}
