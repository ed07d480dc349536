/*
 * Static helpers that build the app's red-packet dialogs. Each one inflates its own layout into a
 * Dialog styled MyDialog and makes it cancelable by back press or an outside touch. Some return
 * the dialog unshown with the caller's click listener wired; the caller must then call show() and
 * handle dismissal. Others show the dialog at once and close it through their own close button.
 * Amount and tip views are only overwritten for positive amounts or recognised type codes;
 * otherwise the layout's own text stays.
 */
package com.jalnodex.wkdz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnodex.wkdz.R;

public class PacketDialogBuilder {

	/**
	 * The dialog is returned unshown. A null openListener only prints a stack trace; nothing is
	 * thrown, and the open button is left without a handler.
	 */
	public static Dialog showDefaultPacketDialog(Context context, View.OnClickListener openListener) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.layout_def_packet, null);
		dialog.setContentView(group);// 设置布局

		if (openListener != null) {
			group.findViewById(R.id.open_packet).setOnClickListener(openListener);
		} else {
			new Throwable("no open packet listener").printStackTrace();
		}

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
	
	/**
	 * Shown immediately, and its close button dismisses it, so the caller needs no reference.
	 */
	public static void showSevenPacketDialog(Context context,double money,int type){
		final Dialog dialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.layout_open_packet, null);
		dialog.setContentView(group);// 设置布局
		
		group.findViewById(R.id.close_packet_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
		});
		
		// A zero or negative amount keeps the layout's text. A positive double is shown through
		// string concatenation, so 5 appears as "5.0".
		if (money > 0) {
			((TextView) group.findViewById(R.id.tv_money_count)).setText(money + "");
		}
		// Only types 1, 2 and 3 set a tip; any other value leaves the layout's default.
		if (type == 1) {
			((TextView) group.findViewById(R.id.tv_tips1)).setText("七天连续签到奖励");
		} else if (type == 2) {
			((TextView) group.findViewById(R.id.tv_tips1)).setText("每天前三次分享奖励");
		} else if (type == 3) {
			((TextView) group.findViewById(R.id.tv_tips1)).setText("注册奖励");
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Shown immediately and closed by its own button. isSign picks the heading, and currentDay
	 * marks progress.
	 */
	public static void showSignPacketDialog(Context context,double money,boolean isSign,int currentDay){
		final Dialog dialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.layout_sign_packet, null);
		dialog.setContentView(group);// 设置布局
		
		group.findViewById(R.id.close_packet_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
		});
		
		if (isSign) {
			((TextView) group.findViewById(R.id.tv_tips1)).setText("今天已签到");
		} else {
			((TextView) group.findViewById(R.id.tv_tips1))
					.setText("本次签到奖励");
		}
		if (money > 0) {
			((TextView) group.findViewById(R.id.tv_money_count)).setText(money + "");
		}
		
		// A day n from 1 to 7 selects sign_1 through sign_n, so 3 selects the first three. Values
		// of 0 or less, or above 7, select none.
		if (currentDay > 0) {
			switch (currentDay) {
			case 1: 
				group.findViewById(R.id.sign_1).setSelected(true);
				break;
			case 2:
				group.findViewById(R.id.sign_1).setSelected(true);
				group.findViewById(R.id.sign_2).setSelected(true);
				break;
			case 3:
				group.findViewById(R.id.sign_1).setSelected(true);
				group.findViewById(R.id.sign_2).setSelected(true);
				group.findViewById(R.id.sign_3).setSelected(true);
				break;
			case 4:
				group.findViewById(R.id.sign_1).setSelected(true);
				group.findViewById(R.id.sign_2).setSelected(true);
				group.findViewById(R.id.sign_3).setSelected(true);
				group.findViewById(R.id.sign_4).setSelected(true);
				break;
			case 5:
				group.findViewById(R.id.sign_1).setSelected(true);
				group.findViewById(R.id.sign_2).setSelected(true);
				group.findViewById(R.id.sign_3).setSelected(true);
				group.findViewById(R.id.sign_4).setSelected(true);
				group.findViewById(R.id.sign_5).setSelected(true);
				break;
			case 6:
				group.findViewById(R.id.sign_1).setSelected(true);
				group.findViewById(R.id.sign_2).setSelected(true);
				group.findViewById(R.id.sign_3).setSelected(true);
				group.findViewById(R.id.sign_4).setSelected(true);
				group.findViewById(R.id.sign_5).setSelected(true);
				group.findViewById(R.id.sign_6).setSelected(true);
				break;
			case 7:
				group.findViewById(R.id.sign_1).setSelected(true);
				group.findViewById(R.id.sign_2).setSelected(true);
				group.findViewById(R.id.sign_3).setSelected(true);
				group.findViewById(R.id.sign_4).setSelected(true);
				group.findViewById(R.id.sign_5).setSelected(true);
				group.findViewById(R.id.sign_6).setSelected(true);
				group.findViewById(R.id.sign_7).setSelected(true);
				break;
			default:
				break;
			}
		}

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Returned unshown. The caller's listener goes on open_prentice, and types 1 to 4 pick the tip
	 * text.
	 */
	public static Dialog showPacketDialog(Context context, View.OnClickListener openListener,int type) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.layout_share_packet, null);
		dialog.setContentView(group);// 设置布局

		if (openListener != null) {
			group.findViewById(R.id.open_prentice).setOnClickListener(openListener);
		} else {
			new Throwable("no open packet listener").printStackTrace();
		}
		
		if(type == 2){
			((TextView)group.findViewById(R.id.user_registe_success_tips)).setText("每天前三次分享奖励红包");
		}else if (type == 1) {
			((TextView)group.findViewById(R.id.user_registe_success_tips)).setText("徒弟注册成功红包");
		}else if (type == 3) {
			((TextView)group.findViewById(R.id.user_registe_success_tips)).setText("首次注册成功红包");
		} else if (type == 4) {
			((TextView)group.findViewById(R.id.user_registe_success_tips)).setText("连续七天签到获得额外红包");
		}

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
	
	/**
	 * The one listener goes on both the close and the details buttons, so it must tell them apart
	 * by view id. The close button does not dismiss on its own, so the caller has to.
	 */
	public static Dialog showRegisterPacketDialog(Context context,double money,int count,View.OnClickListener listener){
		final Dialog dialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.layout_open_register_packet, null);
		dialog.setContentView(group);// 设置布局

		if (listener != null) {
			group.findViewById(R.id.close_packet_btn).setOnClickListener(listener);
			group.findViewById(R.id.look_desc).setOnClickListener(listener);
		} else {
			new Throwable("no open packet listener").printStackTrace();
		}
		
		if (money > 0) {
			((TextView) group.findViewById(R.id.tv_money_count)).setText(money + "");
		}
		// The count line is only rewritten for a positive count, for example 2 gives
		// "本次共有2位徒弟注册成功".
		if (count > 0) {
			((TextView) group.findViewById(R.id.register_count)).setText("本次共有"+count+"位徒弟注册成功");
		}
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
