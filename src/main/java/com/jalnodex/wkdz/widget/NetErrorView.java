/*
 * Shows a network-error screen and turns a tap anywhere on it into a reload request. Each of the
 * three constructors runs initView, which inflates the error layout into this LinearLayout and
 * keeps the icon and tip text views. Callers can change the tip and icon and register a
 * NetErrorReloadListener. A tap with no listener set does nothing.
 */
package com.jalnodex.wkdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnodex.wkdz.R;

public class NetErrorView extends LinearLayout {

	private NetErrorReloadListener reloadListener;
	private TextView errorTips;
	private ImageView icon;

	public NetErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NetErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NetErrorView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context){
		inflate(context, R.layout.fragment_err_nonetwork, this);
		icon = (ImageView) findViewById(R.id.progressbar_loading_default_icon);
		errorTips = (TextView) findViewById(R.id.tv_err_tips);
		
		// The click listener covers the whole view. reloadListener is read at click time, so it
		// can be set after construction.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (reloadListener != null) {
					reloadListener.reloadUrl();
				}
			}
		});
	}
	
	public void setNetErrorTips(String text){
		errorTips.setText(text);
	}
	
	public void setNetErrorIcon(int resId){
		// Any exception from setting the image is printed and not rethrown, so a bad icon never
		// breaks the caller.
		try {
			icon.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setNetErrorReloadListener(NetErrorReloadListener l){
		reloadListener = l;
	}
	
	public interface NetErrorReloadListener{
		void reloadUrl();
	}

}
