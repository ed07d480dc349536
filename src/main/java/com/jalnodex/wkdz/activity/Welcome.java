/*
 * Shows the splash layout, then after a fixed delay sends the user on and closes itself. With no
 * uid it opens the preparation screen with a slide animation; otherwise it opens the main screen
 * and forwards the index and uri extras it was started with. onDestroy removes the pending
 * runnable, so leaving early stops the jump.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;

/**
 * 启动页: 停留片刻后, 未登录进入登录选择页, 已登录进入主界面(带上推送给的 index 和 uri)
 */
public class Welcome extends BaseActivity {

	/**
	 * Delay in milliseconds before run fires.
	 */
	private static final int SPLASH_TIME = 2000;

	private Handler mHandler = new Handler();

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			if (AppApplication.getUid() == null) {
				startActivity(new Intent(Welcome.this, XWPrepareBgActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				Intent intent = new Intent(Welcome.this, XWMainActivity.class);
				// Index defaults to 0 when the starting intent has none, and the uri extra is
				// passed on even when null.
				intent.putExtra("index", getIntent().getIntExtra("index", 0));
				intent.putExtra("uri", getIntent().getStringExtra("uri"));
				startActivity(intent);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// The runnable fires once on the main thread after the delay; it is never reposted.
		mHandler.postDelayed(run, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the runnable could still fire and start the next screen after the user has
		// left.
		mHandler.removeCallbacks(run);
	}
}
