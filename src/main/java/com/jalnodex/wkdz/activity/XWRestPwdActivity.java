/*
 * Runs the password screen in two modes chosen by the "updatepwd" intent extra. With the extra,
 * the old-password row is shown and required, and the request goes to the resetPwd endpoint with
 * oldpwd. Without it, only a new password is set, through forgetPwd. Both modes need a "mobile"
 * string extra from the caller, which is sent along with the new password. The finish button runs
 * resetPassWord, which checks the fields in order and passes a signed request to a
 * UserMangerPresenter, and the reply is handled in resetPwdResult.
 */
package com.jalnodex.wkdz.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ResponeBaseEntity;
import com.jalnodex.wkdz.presenter.UserMangerPresenter;
import com.jalnodex.wkdz.presenter.UserMangerView;

/**
 * @Description: 重置密码(忘记密码)
 */

public class XWRestPwdActivity<T> extends BaseActivity implements View.OnClickListener,UserMangerView<T> {
    private TextView title;
    private RelativeLayout oldPwdLayout;
    private EditText oldPwdTxt;
    private ImageView oldPwdCleanBtn, oldPwdVisableBtn;
    private ImageView backBtn;
    private ImageView cleanpwdBtn;
    private EditText pwdTxt;
    private ImageView pwdVisableBtn;
    private EditText rePwdTxt;
    private ImageView cleanRePwdBtn;
    private ImageView repwdVisableBtn;
    private TextView finishBtn;

    private UserMangerPresenter<T> presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xw_reset_pwd);
        initView();
        // This activity is passed twice; because it implements UserMangerView, resetPwdResult
        // below is where the reply is handled.
        presenter = new UserMangerPresenter<T>(this,this);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.pwd_layout_title);

        // The old-password row is made visible only in update mode; otherwise its visibility is
        // whatever the layout sets.
        oldPwdLayout = (RelativeLayout) findViewById(R.id.yuan_pwd);
        // "updatepwd" switches the screen to changing a known password
        if (this.getIntent().hasExtra("updatepwd")) {
            title.setText("修改密码");
            oldPwdLayout.setVisibility(View.VISIBLE);
        }
        oldPwdTxt = (EditText) findViewById(R.id.yuan_pwd_text);
        oldPwdCleanBtn = (ImageView) findViewById(R.id.ic_clean_yuan_pwd);
        oldPwdVisableBtn = (ImageView) findViewById(R.id.yuan_pwd_check_select);
        oldPwdCleanBtn.setOnClickListener(this);
        oldPwdVisableBtn.setOnClickListener(this);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        pwdTxt = (EditText) findViewById(R.id.pwd_text);
        rePwdTxt = (EditText) findViewById(R.id.reset_pwd_text);
        cleanpwdBtn = (ImageView) findViewById(R.id.ic_clean_login);
        cleanpwdBtn.setOnClickListener(this);
        pwdVisableBtn = (ImageView) findViewById(R.id.pwd_check_select);
        pwdVisableBtn.setOnClickListener(this);
        cleanRePwdBtn = (ImageView) findViewById(R.id.ic_clean_pwd);
        cleanRePwdBtn.setOnClickListener(this);
        repwdVisableBtn = (ImageView) findViewById(R.id.reset_pwd_check_select);
        repwdVisableBtn.setOnClickListener(this);
        finishBtn = (TextView) findViewById(R.id.finish_action);
        finishBtn.setOnClickListener(this);

        // Each of the three watchers shows its own field's clear icon only while the trimmed text
        // is non-empty, so a field holding only spaces keeps its icon hidden.
        pwdTxt.addTextChangedListener(new TextWatcher() {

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
        rePwdTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) {
                    cleanRePwdBtn.setVisibility(View.VISIBLE);
                } else {
                    cleanRePwdBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        oldPwdTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) {
                    oldPwdCleanBtn.setVisibility(View.VISIBLE);
                } else {
                    oldPwdCleanBtn.setVisibility(View.INVISIBLE);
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
     * Checks run in this order: old password (update mode only), new password non-empty and at
     * least 6 characters after trimming, confirmation present and equal, then the mobile extra.
     * The first failure shows a toast and returns without sending anything.
     */
    private void resetPassWord() {
        // Stays null in forget mode, where oldpwd is never put into the request.
        String oldpwd = null;
        if (this.getIntent().hasExtra("updatepwd")) {
            oldpwd = oldPwdTxt.getText().toString().trim();
            if (TextUtils.isEmpty(oldpwd)) {
                showToast("请输入原密码");
                return;
            }
        }

        String pwd = pwdTxt.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入新密码");
            return;
        } else if (pwd.length() < 6) {
            showToast("密码不少于6位");
            return;
        }

        String repwd = rePwdTxt.getText().toString().trim();
        if (TextUtils.isEmpty(repwd)) {
            showToast("请确认密码");
            return;
        } else if (!pwd.equals(repwd)) {
            showToast("两次密码不一致,请检查");
            return;
        }

        // The mobile number is not typed on this screen. The caller must supply it as a string
        // extra, or no request is made in either mode.
        if (this.getIntent().getStringExtra("mobile") == null) {
            showToast("参数异常");
            return;
        }
        
        String url = null;
        ExPostParameterBuilder postParameterBuilder = null;
        // Update mode adds oldpwd to the request; both branches then share the mobile and password
        // parameters added below.
        if (this.getIntent().hasExtra("updatepwd")) {
        	url = "haipin.User.resetPwd";
        	postParameterBuilder = new ExPostParameterBuilder(url, ResponeBaseEntity.class);
        	postParameterBuilder.putParam("oldpwd", oldpwd);
        } else {
        	url = "haipin.User.forgetPwd";
        	postParameterBuilder = new ExPostParameterBuilder(url, ResponeBaseEntity.class);
        }

        postParameterBuilder.putParam("mobile", this.getIntent().getStringExtra("mobile"));
        postParameterBuilder.putParam("password", pwd);
        // The cast to Class<T> is unchecked; resetPwdResult checks the reply's runtime type with
        // instanceof instead.
        presenter.resetPwd(postParameterBuilder.getUrl(), postParameterBuilder.getSignedMap(), (Class<T>)ResponeBaseEntity.class);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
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
            // ic_clean_login clears the new-password field and ic_clean_pwd clears the
            // confirmation field, matching how the icons are wired in initView.
            case R.id.ic_clean_login:
                pwdTxt.setText("");
                break;
            case R.id.ic_clean_pwd:
                rePwdTxt.setText("");
                break;
            // Toggles the new-password field between plain and masked, then puts the cursor after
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
            case R.id.ic_clean_yuan_pwd:
                oldPwdTxt.setText("");
                break;
            // Same toggle for the old-password field, tracked by oldSelectState.
            case R.id.yuan_pwd_check_select:

                if (oldSelectState == 1) {
                    v.setSelected(true);
                    oldSelectState = 0;
                    oldPwdTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    CharSequence text = oldPwdTxt.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }

                } else {
                    v.setSelected(false);
                    oldSelectState = 1;
                    oldPwdTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    CharSequence text = oldPwdTxt.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }

                break;
            // Same toggle for the confirmation field, tracked by reSelectState.
            case R.id.reset_pwd_check_select:

                if (reSelectState == 1) {
                    v.setSelected(true);
                    reSelectState = 0;
                    rePwdTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    CharSequence text = rePwdTxt.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }

                } else {
                    v.setSelected(false);
                    reSelectState = 1;
                    rePwdTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    CharSequence text = rePwdTxt.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }

                break;
            case R.id.finish_action:
                resetPassWord();
                break;
            default:
                break;
        }
    }

    /**
     * Visibility flags for the three password toggles, each independent of the others. A value of
     * 1 means the next tap reveals the text; 0 means the next tap masks it again.
     */
    private int selectState = 1;
    private int reSelectState = 1;
    private int oldSelectState = 1;

	@Override
	public void loginResult(T data) {
		
	}

	@Override
	public void registerResult(T data) {
		
	}

	@Override
	public void resetPwdResult(T data) {
		// Success needs a 200 code and a result status of 1; the screen then shows a toast and
		// goes back. Any other entity shows a generic failure toast, while a null or differently
		// typed reply shows nothing at all.
		if (data != null && data instanceof ResponeBaseEntity) {
			ResponeBaseEntity entity = (ResponeBaseEntity) data;
			if (entity.getCode() == 200 && entity.getResult().getStatus() == 1) {
				showToast("重置密码成功,请牢记你的密码");
				onBackPressed();
			} else {
				showToast("重置密码失败");
			}
		}
	}

	@Override
	public void getCodeResult(T data) {
		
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
