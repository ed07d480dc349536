/*
 * Runs the phone-number registration screen. It wires the layout's views to one click handler,
 * checks the phone, password and SMS code fields, and passes signed requests to a
 * UserMangerPresenter built with this activity as its view. A code request disables the get-code
 * button until getCodeResult either starts the once-a-second countdown or turns the button back
 * on. The shared counter Time then gates register(), which refuses a code once the countdown has
 * reached zero. The registration reply arrives in registerResult, which either leaves the screen
 * or stops the countdown so that a new code must be fetched; the other UserMangerView callbacks
 * are empty here.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.XWSendSMSEntity;
import com.jalnodex.wkdz.presenter.UserMangerPresenter;
import com.jalnodex.wkdz.presenter.UserMangerView;
import com.jalnodex.wkdz.utils.SdkUtil;

/**
 * @Description: 普通用户注册
 */

public class XWRegisterActivity<T> extends BaseActivity implements View.OnClickListener,UserMangerView<T> {

    private ImageView backBtn;

    private TextView loginBtn;

    private EditText countTxt;
    private ImageView cleanpwdBtn;
    private EditText pwdTxt;
    private ImageView cleanPwdBtn, pwdVisableBtn;
    private EditText codeTxt;
    private TextView registerBtn;
    private TextView getCode;
    private CheckBox permitBtn;
    private TextView xwUserRule;

    /**
     * Password visibility state for the toggle: 1 means the password is masked and 0 means it is
     * shown. onClick flips it together with the toggle view's selected state.
     */
    private int selectState = 1;

    /**
     * Assigned at the end of onCreate. Clicks can only arrive after onCreate returns, so getCode()
     * and register() always see it set.
     */
    private UserMangerPresenter<T> presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_count);
        initView();
        // This activity is passed twice; because it implements UserMangerView, the result methods
        // below are where the replies are handled.
        presenter = new UserMangerPresenter<T>(this,this);
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        loginBtn = (TextView) findViewById(R.id.login_action);
        loginBtn.setOnClickListener(this);
        countTxt = (EditText) findViewById(R.id.count_text);
        cleanpwdBtn = (ImageView) findViewById(R.id.ic_clean_login);
        cleanpwdBtn.setOnClickListener(this);
        pwdTxt = (EditText) findViewById(R.id.pwd_text);
        cleanPwdBtn = (ImageView) findViewById(R.id.ic_clean_pwd);
        cleanPwdBtn.setOnClickListener(this);
        pwdVisableBtn = (ImageView) findViewById(R.id.pwd_check_select);
        pwdVisableBtn.setOnClickListener(this);
        codeTxt = (EditText) findViewById(R.id.code_text);
        registerBtn = (TextView) findViewById(R.id.register_action);
        registerBtn.setOnClickListener(this);
        getCode = (TextView) findViewById(R.id.get_code);
        getCode.setOnClickListener(this);

        permitBtn = (CheckBox) findViewById(R.id.has_permitted);
        permitBtn.setOnClickListener(this);
        xwUserRule = (TextView) findViewById(R.id.xw_user_rule);
        xwUserRule.setOnClickListener(this);

        // Shows the phone-field clear icon only while the trimmed text is non-empty, so a field
        // holding only spaces keeps the icon hidden.
        countTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) {
                    cleanpwdBtn.setVisibility(View.VISIBLE);
                } else {
                    cleanpwdBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule for the password clear icon.
        pwdTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) {
                    cleanPwdBtn.setVisibility(View.VISIBLE);
                } else {
                    cleanPwdBtn.setVisibility(View.INVISIBLE);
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

    /**
     * Seconds left before the get-code button is turned back on. getCodeResult resets it to 60 on
     * each successful send, and register() treats a value below 1 as an expired code. It starts at
     * 60, so before any code is requested that expiry check passes.
     */
    private int Time = 60;
    private Handler mHandler = new Handler();
    // Counts down once per second on the get-code button until it can be pressed again
    private Runnable run = new Runnable() {

        // Worked through: after Time = 60 and post(run), the first run shows "59s" at once and
        // reposts itself every 1000 ms. The run that drops Time from 1 to 0 turns the button back
        // on and does not repost, so the label counts from 59s down to 1s.
        public void run() {
            Time--;
            if (Time < 1) {
                getCode.setEnabled(true);
                mHandler.removeCallbacks(run);
                getCode.setText("点击获取");
            } else {
                getCode.setText(Time + "s");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Checks the phone number, then disables the button before sending so it can't be tapped
     * twice. getCodeResult is what turns it back on (on failure) or starts the countdown (on
     * success).
     */
    private void getCode() {
        String phone = countTxt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        } else if (!SdkUtil.isMobileNO(phone)) {
            showToast("请输入正确的手机号码");
            return;
        }
        getCode.setEnabled(false);
		String url = "haipin.User.sendSms";
		ExPostParameterBuilder postParameterBuilder = new ExPostParameterBuilder(url, XWSendSMSEntity.class);
		postParameterBuilder.putParam("mobile", phone);
		// The cast to Class<T> is unchecked; getCodeResult checks the reply's runtime type with
		// instanceof rather than relying on T.
		presenter.getCode(postParameterBuilder.getUrl(), postParameterBuilder.getSignedMap(), (Class<T>)XWSendSMSEntity.class);
    }

    protected void onResume() {
        super.onResume();

    }

    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps the countdown from touching views after the activity
        // is destroyed.
        mHandler.removeCallbacks(run);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.ic_clean_login:
                countTxt.setText("");
                break;
            case R.id.get_code:
                getCode();
                break;
            case R.id.register_action:
                register();
                break;
            case R.id.ic_clean_pwd:
                pwdTxt.setText("");
                break;
            // Switches the password between plain and masked display, then moves the cursor after
            // the last character so typing continues at the end.
            case R.id.pwd_check_select:

                if (selectState == 1) {
                    v.setSelected(true);
                    selectState = 0;
                    pwdTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    CharSequence text = pwdTxt.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }

                } else {
                    v.setSelected(false);
                    selectState = 1;
                    pwdTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    CharSequence text = pwdTxt.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }

                break;
            // Calling finish() after starting the login screen takes this screen off the back
            // stack, so pressing back from login does not return here.
            case R.id.login_action:
                Intent intent = new Intent(XWRegisterActivity.this, XWLoginActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;
            // After every tap on the agreement checkbox, the register button is enabled only if
            // the box is checked.
            case R.id.has_permitted:
                permitBtn.setChecked(permitBtn.isChecked());
                if (permitBtn.isChecked()) {
                    registerBtn.setEnabled(true);
                } else {
                    registerBtn.setEnabled(false);
                }
                break;
            case R.id.xw_user_rule:
                Intent intent1 = new Intent(XWRegisterActivity.this, XWReadUserRuleActivity.class);
                startActivity(intent1);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure with a toast: phone present
     * and valid, password non-empty and at least 6 characters after trimming, code present and
     * countdown not expired, agreement checked. For example, " abc12 " trims to 5 characters and
     * is rejected.
     */
    private void register() {
        String phone = countTxt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        } else if (!SdkUtil.isMobileNO(phone)) {
            showToast("请输入正确的手机号码");
            return;
        }
        String password = pwdTxt.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请设置密码");
            return;
        } else if (password.length() < 6) {
            showToast("密码不少于6位");
            return;
        }

        String code = codeTxt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        } else if (Time < 1) {
            showToast("验证码已过期,请重新获取");
            return;
        }

        if (!permitBtn.isChecked()) {
            showToast("请同意享玩用户协议");
            return;
        }

		String url = "haipin.User.register";
		ExPostParameterBuilder postParameterBuilder = new ExPostParameterBuilder(url, XWSendSMSEntity.class);
		postParameterBuilder.putParam("mobile", phone);
		postParameterBuilder.putParam("password", password);
		postParameterBuilder.putParam("vcode", code);
		// The request carries mobile, password and vcode; the reply is handled in registerResult.
		presenter.register(postParameterBuilder.getUrl(), postParameterBuilder.getSignedMap(), (Class<T>)XWSendSMSEntity.class);
    }

	@Override
	public void loginResult(Object data) {
		
	}

	@Override
	public void resetPwdResult(Object data) {
		
	}

	@Override
	public void registerResult(Object data) {
		// Success needs both a 200 code and a result status of 1; the screen then shows the
		// server's message and goes back. Any other entity shows the server's message, stops the
		// countdown and turns get-code back on so a fresh code can be requested. A null or
		// differently typed reply is ignored.
		if (data != null && data instanceof XWSendSMSEntity) {
			XWSendSMSEntity entity = (XWSendSMSEntity) data;
			if (entity.getCode() == 200 && entity.getResult().getStatus() == 1) {
				showToast(entity.getResult().getMessage());
				onBackPressed();
			} else {
				showToast(entity.getResult().getMessage());
				mHandler.removeCallbacks(run);
				getCode.setEnabled(true);
				getCode.setText("点击获取");
			}
		}
	}

	@Override
	public void getCodeResult(Object data) {
		// A reply that is null or not an XWSendSMSEntity counts as a failure, so the button
		// disabled in getCode() is turned back on in every non-success case.
		XWSendSMSEntity entity = data instanceof XWSendSMSEntity ? (XWSendSMSEntity) data : null;
		if (entity != null && entity.getCode() == 200 && entity.getResult().getStatus() == 1) {
			showToast("验证码已发送,手机注意查收");
			// Time must be reset before posting run, because each run decrements first; starting
			// from 60 gives labels from 59s downward.
			Time = 60;
			mHandler.post(run);
		} else {
			showToast("验证码获取失败,请重新获取");
			getCode.setEnabled(true);
			getCode.setText("点击获取");
		}
	}

	@Override
	public void checkMobileResult(T data) {
		
	}

	@Override
	public void bindMobileResult(T data) {
		
	}

	@Override
	public void SSOLoginResult(T data) {
		
	}
}
