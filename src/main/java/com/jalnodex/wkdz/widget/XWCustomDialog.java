/*
 * Static factories for small profile dialogs, all styled mydialogstyle. The unbind, sex and age
 * dialogs are shown at once and return the user's choice through the confirm button's tag. The
 * caller's listener sits on that button and reads getTag() when it is clicked. The loading dialog
 * comes back unshown with nothing wired. No dialog here dismisses itself, so the caller must close
 * each one.
 */
package com.jalnodex.wkdz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnodex.wkdz.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;

public class XWCustomDialog {
	/**
	 * The same listener serves both buttons: confirm carries tag 1 and cancel tag 0. The tip text
	 * is only set for WEIXIN or QQ; any other platform keeps the layout's text.
	 */
	public static Dialog showUnbindConfirmDialog(Context context,
			SHARE_MEDIA from, View.OnClickListener confirListener) {
		final Dialog dialog = new Dialog(context, R.style.mydialogstyle);//创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.dialog_unbind_confirm, null);
		TextView tvTips = (TextView) group.findViewById(R.id.tv_tips);
		if (from == SHARE_MEDIA.WEIXIN) {
			tvTips.setText("确定要解绑微信吗?");
		}
		if (from == SHARE_MEDIA.QQ) {
			tvTips.setText("确定要解绑QQ吗?");
		}
		dialog.setContentView(group);//设置布局
		Button confirm = (Button) group.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(confirListener);
		confirm.setTag(1);
		Button cancle = (Button) group.findViewById(R.id.btn_cancle);
		cancle.setOnClickListener(confirListener);
		cancle.setTag(0);
		dialog.show();
		return dialog;

	}

	public static Dialog showChooseSexDialog(Context context,View.OnClickListener confirListener) {
		final Dialog dialog = new Dialog(context, R.style.mydialogstyle);//创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.dialog_choose_sex, null);
		dialog.setContentView(group);//设置布局
		final Button confirm = (Button) group.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(confirListener);
		final RadioButton rb_female = (RadioButton) group.findViewById(R.id.rb_female);
		final RadioButton rb_male = (RadioButton) group.findViewById(R.id.rb_male);
		// Tapping a label clicks its radio button and sets the tag directly: 1 for male, 2 for
		// female. The group's check-change handler below sets the same values when the radios
		// themselves change.
		group.findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rb_male.performClick();
				confirm.setTag(1);
			}
		});
		group.findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rb_female.performClick();
				confirm.setTag(2);
			}
		});
		FlowRadioGroup mfRg = (FlowRadioGroup) group.findViewById(R.id.rg_sex);
		mfRg.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				if (R.id.rb_female == group.getCheckedRadioButtonId()) {
					confirm.setTag(2);
				}
				if (R.id.rb_male == group.getCheckedRadioButtonId()) {
					confirm.setTag(1);
				}
			}
		});
		
		// Male is checked before showing, so the dialog opens with a selection.
		rb_male.setChecked(true);
		dialog.show();
		return dialog;

	}
	
	public static Dialog showChooseAgeDialog(final Context context,View.OnClickListener confirListener) {
		final Dialog dialog = new Dialog(context, R.style.mydialogstyle);//创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.dialog_choose_age, null);
		dialog.setContentView(group);//设置布局
		final Button confirm = (Button) group.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(confirListener);
		// The tag stays 0 until the user first changes the date.
		confirm.setTag(0);
		DatePicker datePicker = (DatePicker) group.findViewById(R.id.dpPicker);
		// DatePicker months are 0-based, so this opens the picker on 1 February 1980.
		datePicker.init(1980, 1, 1, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar ca = Calendar.getInstance();
			    int mYear = ca.get(Calendar.YEAR);
			    // The toast is only a warning. The age below is still computed and stored even
			    // when the year is the current one or later.
			    if(view.getYear() >= mYear){
			    	Toast.makeText(context, "年龄不能小于0岁", Toast.LENGTH_SHORT).show();
			    }
			    // DatePicker months are 0-based, getAgeByBirthday expects 1-based
			    int age = getAgeByBirthday(year, monthOfYear + 1, dayOfMonth);
			    confirm.setTag(age);   
			}
		});
		dialog.show();
		return dialog;

	}

    /**
     * Months here are 1-based. With the current month 6, a birth month of 8 takes one year off the
     * year difference. A birth month of 6 with a birth day after today's day also takes one off.
     */
    private static int getAgeByBirthday(int yearBirth,int monthBirth,int dayOfMonthBirth){
    	Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH)+1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		
	    // Starts from the plain year difference, then takes one off when the birthday has not yet
	    // come this year. A birthday falling today counts as reached and keeps the full
	    // difference.
	    int age = yearNow - yearBirth;
	    if (monthNow <= monthBirth) {
	        if (monthNow == monthBirth) {
	            if (dayOfMonthNow < dayOfMonthBirth) age--;       
	        }else{
	            age--;
	        }
	    }
	    return age;
    }
	
	/**
	 * Returned unshown and with no listeners, so the caller shows and dismisses it.
	 */
	public static Dialog showLoadingDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.mydialogstyle);// 创建自定义样式dialog
		View group = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		dialog.setContentView(group);// 设置布局
		return dialog;

	}

}
