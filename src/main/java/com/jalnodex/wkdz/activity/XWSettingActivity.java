/*
 * Settings screen whose rows lead to password reset, image cache clearing, two web pages and
 * logout. On creation and after every cache clear, GetDiskSizeTask measures the image loader's
 * disk cache off the main thread and writes the size in whole megabytes to tvcachesize. Logout
 * goes through a bottom dialog that is built once and reused. Confirming it wipes stored
 * preferences, closes tracked activities and opens the login screen.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.XWActivityManger;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.AppUtil;
import com.jalnodex.wkdz.widget.DIYDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class XWSettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout reset_pwd;
	private RelativeLayout clean_cache;
	private RelativeLayout private_rule;
	private RelativeLayout about_us;
	private RelativeLayout exit_count;
	private ImageView backBtn;
	/**
	 * Created on the first logout tap and reused afterwards, so its listener and flags are set
	 * only once.
	 */
	private DIYDialog myDialog = null;
	private TextView tvcachesize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_setting);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		reset_pwd = (RelativeLayout) findViewById(R.id.reset_pwd);
		reset_pwd.setOnClickListener(this);
		clean_cache = (RelativeLayout) findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(this);
		private_rule = (RelativeLayout) findViewById(R.id.private_rule);
		private_rule.setOnClickListener(this);
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		exit_count = (RelativeLayout) findViewById(R.id.exit_count);
		exit_count.setOnClickListener(this);
		tvcachesize = (TextView) findViewById(R.id.tvcachesize);
		new GetDiskSizeTask().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * The directory walk runs in doInBackground, and the result comes back through onPostExecute
	 * on the UI thread, where the label can be changed.
	 */
	private class GetDiskSizeTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			int cacheSize = 0;
			File cacheDir = ImageLoader.getInstance().getDiskCache()
					.getDirectory();
			if (cacheDir != null) {
				long size = AppUtil.getDiskCacheSize(cacheDir);
				// Integer division truncates: 1,572,864 bytes is 1.5 MB and becomes 1.
				cacheSize = (int) (size / 1024 / 1024);
			}
			return cacheSize;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only values above 1 are shown, so 0 or 1, including a truncated 1.5 MB, leave the
			// label blank.
			if (result > 1)
				tvcachesize.setText(result + "MB");
			else
				tvcachesize.setText("");
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.reset_pwd:
			Intent intent = new Intent(this, XWRestPwdActivity.class);
			// The reset screen gets the stored mobile number together with updatepwd set to true.
			intent.putExtra("mobile", AppPreference.getUserMobile(this));
			intent.putExtra("updatepwd", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.clean_cache:
			// The size is measured again after the clear call so the label follows the new cache
			// state.
			ImageLoader.getInstance().clearDiskCache();
			Toast.makeText(this, "清空图片缓存成功", Toast.LENGTH_SHORT).show();
			new GetDiskSizeTask().execute();
			break;
		case R.id.private_rule:
			Intent in = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://a.newsapp.example/contract/index.html"));
			startActivity(in);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.about_us:
			Intent in2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://a.newsapp.example/index/linkus.html"));
			startActivity(in2);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.exit_count:
			showExitDialog();
			break;
		}
	}

	private void showExitDialog() {
		// The null check keeps repeated taps from stacking new dialogs.
		if (myDialog == null) {
			myDialog = new DIYDialog(this, R.style.my_dialog, Gravity.BOTTOM,
					R.style.dialogstyle, R.layout.layout_exit_count,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							// Only the confirm button logs out; any other clickable view in the
							// layout just closes the dialog.
							case R.id.sure_exit:
								cleanUserPrefence();
								myDialog.dismiss();
								break;
							default:
								myDialog.dismiss();
								break;
							}
						}
					});
			myDialog.setCancelable(true);
			myDialog.setCanceledOnTouchOutside(true);
		}
		myDialog.show();
	}

	private void cleanUserPrefence() {
		// Preferences are wiped and tracked activities destroyed before the login screen starts,
		// and finish then closes this screen as well.
		AppPreference.cleanPreference(this);
		XWActivityManger.getInstance().destroyAll();
		Intent intent = new Intent(XWSettingActivity.this,
				XWLoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}
}
