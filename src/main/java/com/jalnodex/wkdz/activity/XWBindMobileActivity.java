/*
 * Binds a mobile number to a third-party login. The user enters a number, asks for an SMS code,
 * then submits the number and code together with the platform and openid from the intent. getCode
 * and bindAction both validate the number first, and the presenter reports back through
 * getCodeResult and bindMobileResult. Time and run form a countdown on mHandler that starts once a
 * code is sent, relabels the button each second and re-enables it at zero; bindAction refuses to
 * submit after Time drops below 1. On success the user details are saved and the activity finishes
 * with RESULT_OK and the number.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.XWBindMobileEntity;
import com.jalnodex.wkdz.model.XWSendSMSEntity;
import com.jalnodex.wkdz.presenter.UserMangerPresenter;
import com.jalnodex.wkdz.presenter.UserMangerView;
import com.jalnodex.wkdz.utils.SdkUtil;

public class XWBindMobileActivity<T> extends BaseActivity implements View.OnClickListener, UserMangerView<T> {

	private ImageView backBtn, cleanCountBtn;
	private EditText countTxt, codeTxt;
	private TextView getCodeBtn, bindBtn;
	/**
	 * Seconds left on the code. It starts at 60, so binding is allowed before any code has been
	 * requested, and it is reset to 60 for each code sent.
	 */
	private int Time = 60;
	/**
	 * Created when the activity is constructed, so run executes on the UI thread and may update
	 * views.
	 */
	private Handler mHandler = new Handler();
	private UserMangerPresenter<T> presenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		initView();
		presenter = new UserMangerPresenter<T>(this, this);
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		countTxt = (EditText) findViewById(R.id.count_text);
		codeTxt = (EditText) findViewById(R.id.code_text);
		cleanCountBtn = (ImageView) findViewById(R.id.ic_clean_login);
		cleanCountBtn.setOnClickListener(this);
		getCodeBtn = (TextView) findViewById(R.id.get_code);
		getCodeBtn.setOnClickListener(this);
		bindBtn = (TextView) findViewById(R.id.bind_mobile_action);
		bindBtn.setOnClickListener(this);
		countTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty and hides the clear button.
				if (s != null && s.toString().trim().length() > 0) {
					cleanCountBtn.setVisibility(View.VISIBLE);
				} else {
					cleanCountBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown stops updating the button after destroy.
		mHandler.removeCallbacks(run);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.onBackPressed();
			break;
		case R.id.ic_clean_login:
			countTxt.setText("");
			break;
		case R.id.get_code:
			getCode();
			break;
		case R.id.bind_mobile_action:
			bindAction();
			break;
		}
	}

	private void bindAction() {
		String mobile = countTxt.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号码");
			return;
		}
		if (!SdkUtil.isMobileNO(mobile)) {
			showToast("请输入正确的手机号码");
			return;
		}
		String code = codeTxt.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
			return;
		}
		// The countdown has reached zero, so the code is treated as expired.
		if (Time < 1) {
			showToast("验证码已过期,请重新获取");
			return;
		}
		ExPostParameterBuilder builder = new ExPostParameterBuilder(
				"haipin.User.binding", XWBindMobileEntity.class);
		builder.putParam("mobile", mobile);
		builder.putParam("vcode", code);
		// The caller must supply "loginWay" and "openid" extras; bindMobileResult reuses them.
		builder.putParam("platform", getIntent().getStringExtra("loginWay"));
		builder.putParam("openid", getIntent().getStringExtra("openid"));
		presenter.bindMobile(builder.getUrl(), builder.getSignedMap(),
				(Class<T>) XWBindMobileEntity.class);
	}

	private void getCode() {
		String mobile = countTxt.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号码");
			return;
		}
		if (!SdkUtil.isMobileNO(mobile)) {
			showToast("请输入正确的手机号码");
			return;
		}
		// Disabled before the request so repeated taps don't send more SMS. It is re-enabled by
		// getCodeResult on failure or by the countdown at zero.
		getCodeBtn.setEnabled(false);
		ExPostParameterBuilder builder = new ExPostParameterBuilder("haipin.User.sendSms", XWSendSMSEntity.class);
		builder.putParam("mobile", mobile);
		presenter.getCode(builder.getUrl(), builder.getSignedMap(), (Class<T>) XWSendSMSEntity.class);
	}

	@Override
	public void SSOLoginResult(T data) {

	}

	@Override
	public void loginResult(Object data) {

	}

	@Override
	public void registerResult(Object data) {

	}

	@Override
	public void resetPwdResult(Object data) {

	}

	@Override
	public void getCodeResult(Object data) {
		XWSendSMSEntity entity = data instanceof XWSendSMSEntity ? (XWSendSMSEntity) data : null;
		if (entity != null && entity.getCode() == 200 && entity.getResult() != null
				&& entity.getResult().getStatus() == 1) {
			showToast("验证码已发送,手机注意查收");
			Time = 60;
			// post runs the first tick at once: Time goes from 60 to 59 and "59s" is shown, then
			// it repeats every 1000 ms.
			mHandler.post(run);
		} else {
			showToast("验证码获取失败,请重新获取");
			getCodeBtn.setEnabled(true);
			getCodeBtn.setText("点击获取");
		}
	}

	// 倒计时,每秒刷新一次按钮文字
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// With Time at 1, this tick makes it 0, re-enables the button and resets its text
			// without posting again; removeCallbacks drops any copy still queued.
			Time--;
			if (Time < 1) {
				getCodeBtn.setEnabled(true);
				mHandler.removeCallbacks(run);
				getCodeBtn.setText("点击获取");
			} else {
				getCodeBtn.setText(new StringBuilder("" + Time).append("s").toString());
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void checkMobileResult(T data) {
	}

	@Override
	public void bindMobileResult(T data) {
		if (data != null && data instanceof XWBindMobileEntity) {
			XWBindMobileEntity entity = (XWBindMobileEntity) data;
			// Any of these failures ends here: code not 200, no result, or status other than 1.
			// The server's message is shown when present.
			if (entity.getCode() != 200 || entity.getResult() == null || entity.getResult().getStatus() != 1) {
				if (entity.getResult() != null && entity.getResult().getMessage() != null) {
					showToast(entity.getResult().getMessage());
				} else {
					showToast("绑定手机失败,请重新尝试");
				}
				return;
			}
			showToast("已绑定,正在为你登录");
			AppPreference.setUserId(this, entity.getResult().getData().getUid());
			AppPreference.setUUID(this, entity.getResult().getData().getUuid());
			AppPreference.setUserMobile(this, countTxt.getText().toString().trim());
			String loginWay = getIntent().getStringExtra("loginWay");
			// loginWay serves as both the key and the stored platform value; the openid, nickname,
			// binding flag and avatar below are stored under the same key.
			AppPreference.setUserPlatform(this, loginWay, loginWay);
			AppPreference.setUserOpenId(this, loginWay, getIntent().getStringExtra("openid"));
			AppPreference.setUserNickname(this, loginWay, getIntent().getStringExtra("nickname"));
			AppPreference.setBinding(this, loginWay, true);
			AppPreference.setUserAvatar(this, loginWay, entity.getResult().getData().getImg());
			Intent intent = new Intent(this, XWLoginActivity.class);
			// The trimmed number goes back to the caller in the result intent.
			intent.putExtra("mobile", countTxt.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
