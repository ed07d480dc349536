/*
 * Two-step password recovery: the user asks for an SMS code for a phone number, then submits the
 * number and code to be checked. Each button validates the number first, then builds a signed
 * request and passes it to the presenter, which answers through getCodeResult or
 * checkMobileResult. A successful send starts a countdown, held in Time and run, that keeps the
 * get-code button disabled, and the same counter is used to reject a code whose countdown has run
 * out. After a successful check, the verified number is passed on to the reset-password screen.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ResponeBaseEntity;
import com.jalnodex.wkdz.model.XWSendSMSEntity;
import com.jalnodex.wkdz.presenter.UserMangerPresenter;
import com.jalnodex.wkdz.presenter.UserMangerView;
import com.jalnodex.wkdz.utils.SdkUtil;

/**
 * @Description: 忘记密码: 验证手机号和验证码后进入重置密码
 */

public class XWForgetPwdActivity<T> extends BaseActivity implements View.OnClickListener, UserMangerView<T> {

    private TextView backBtn;
    private EditText countTxt;
    private EditText codeTxt;
    private TextView getCode;
    private TextView nextBtn;
    // 提交验证时的号码, 验证通过后带到重置密码
    private String mobile = null;

    private UserMangerPresenter<T> presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xw_forget_pwd);
        backBtn = (TextView) findViewById(R.id.tv_back);
        backBtn.setOnClickListener(this);
        countTxt = (EditText) findViewById(R.id.count_text);
        codeTxt = (EditText) findViewById(R.id.code_text);
        getCode = (TextView) findViewById(R.id.get_code);
        getCode.setOnClickListener(this);
        nextBtn = (TextView) findViewById(R.id.next_action);
        nextBtn.setOnClickListener(this);
        presenter = new UserMangerPresenter<T>(this, this);
    }

    /**
     * Seconds left before another code may be requested; it starts at 60, so a check made before
     * any code was sent is not treated as expired.
     */
    private int Time = 60;
    private Handler mHandler = new Handler();
    // Counts down once per second on the get-code button until it can be pressed again
    private Runnable run = new Runnable() {

        // Each tick decrements first: from 60 the button shows "59s", and when Time drops from 1
        // to 0 the button is enabled and reset to its label.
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
     * Validates the number, then disables the button before sending so repeated taps cannot fire a
     * second request; getCodeResult re-enables it on failure, and the countdown does so on
     * success.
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
        ExPostParameterBuilder postParameterBuilder = new ExPostParameterBuilder("haipin.User.sendSms", XWSendSMSEntity.class);
        postParameterBuilder.putParam("mobile", phone);
        // The unchecked cast lets the generic presenter return the entity type this page expects.
        presenter.getCode(postParameterBuilder.getUrl(), postParameterBuilder.getSignedMap(), (Class<T>) XWSendSMSEntity.class);
    }

    private void checkMobileAndCode() {
        String phone = countTxt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        } else if (!SdkUtil.isMobileNO(phone)) {
            showToast("请输入正确的手机号码");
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
        // The number is kept before the request goes out, so checkMobileResult forwards the value
        // that was checked even if the field is edited meanwhile.
        mobile = phone;
        ExPostParameterBuilder postParameterBuilder = new ExPostParameterBuilder("haipin.User.checkMobileAndCode", ResponeBaseEntity.class);
        postParameterBuilder.putParam("mobile", phone);
        postParameterBuilder.putParam("vcode", code);
        presenter.checkMobileAndCode(postParameterBuilder.getUrl(), postParameterBuilder.getSignedMap(), (Class<T>) ResponeBaseEntity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep posting itself after the page is gone.
        mHandler.removeCallbacks(run);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.get_code:
                getCode();
                break;
            case R.id.next_action:
                checkMobileAndCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void getCodeResult(T data) {
        // Any other type, or null, takes the failure branch.
        XWSendSMSEntity entity = data instanceof XWSendSMSEntity ? (XWSendSMSEntity) data : null;
        if (entity != null && entity.getCode() == 200 && entity.getResult().getStatus() == 1) {
            showToast("验证码已发送,手机注意查收");
            Time = 60;
            // post runs the first tick right away, so the button shows "59s" at once instead of
            // after a second.
            mHandler.post(run);
        } else {
            showToast("验证码获取失败,请重新获取");
            getCode.setEnabled(true);
            getCode.setText("点击获取");
        }
    }

    @Override
    public void checkMobileResult(T data) {
        // Data of another type, or null, is ignored with no toast.
        if (data != null && data instanceof ResponeBaseEntity) {
            ResponeBaseEntity entity = (ResponeBaseEntity) data;
            if (entity.getCode() == 200 && entity.getResult() != null && entity.getResult().getStatus() == 1) {
                Intent intent = new Intent(this, XWRestPwdActivity.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing here means back from the reset screen does not return to this page.
                finish();
            } else if (entity.getResult() != null) {
                // When the server rejects the pair, its own message is shown; the fixed text is
                // used only when there is no result at all.
                showToast(entity.getResult().getMessage());
            } else {
                showToast("手机号或验证码不正确");
            }
        }
    }

    /**
     * The remaining callbacks belong to other user flows and do nothing on this page.
     */
    @Override
    public void loginResult(T data) {

    }

    @Override
    public void registerResult(T data) {

    }

    @Override
    public void resetPwdResult(T data) {

    }

    @Override
    public void bindMobileResult(T data) {

    }

    @Override
    public void SSOLoginResult(T data) {

    }
}
