/*
 * Drives the phone-number account screens against the test server: registering with a texted code,
 * signing in by number and password, resetting a forgotten password after a code check, and
 * changing it from settings, plus each screen's field checks and server refusals. Helpers fill
 * fields, tap views, wait for a given toast and read back the last code the server issued. The
 * server lives for the whole class and test order is not fixed, so each test that registers or
 * changes a password uses its own number, and 13800000001 keeps password 123456 throughout.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.ChannelManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PhoneAccountTest extends ServerTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the toast the server's answer leads to. */
    static void toast(String expected) throws Exception {
        try {
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps get-code on a screen with the number field count_text and answers the code the server sent. */
    static String sendCode(Activity a, String mobile) throws Exception {
        // Relies on the screen naming its number field count_text; the login screen uses
        // conut_text instead, so login fills its fields itself.
        type(a, R.id.count_text, mobile);
        click(a, R.id.get_code);
        toast("验证码已发送,手机注意查收");
        // Returns the code the server recorded for this number.
        return server.lastCode(mobile);
    }

    /**
     * Submits without waiting; callers then wait for a toast or use signedIn.
     */
    static XWLoginActivity<?> login(String mobile, String password) {
        XWLoginActivity<?> login = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        type(login, R.id.conut_text, mobile);
        type(login, R.id.pwd_text, password);
        click(login, R.id.login_action);
        return login;
    }

    /**
     * Success means the screen finishes, the main screen is started and the user id is stored.
     */
    static void signedIn(Activity a, String uid) throws Exception {
        waitFor(a::isFinishing);
        assertEquals(XWMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, AppPreference.getUserId(a));
    }

    @Test
    public void registerANewNumberWithItsCode() throws Exception {
        XWRegisterActivity<?> register = Robolectric.buildActivity(XWRegisterActivity.class).setup().get();
        String code = sendCode(register, "16612345678");
        // Sending starts a countdown on the button: it is disabled and shows 59s, then 58s after
        // one second of looper time.
        TextView getCode = (TextView) register.findViewById(R.id.get_code);
        assertFalse(getCode.isEnabled());
        assertEquals("59s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58s", getCode.getText().toString());

        type(register, R.id.pwd_text, "abcdef");
        type(register, R.id.code_text, code);
        click(register, R.id.register_action);
        // Registration ends the screen, and signing in with the new number and password gives user
        // 10004.
        toast("注册成功");
        assertTrue(register.isFinishing());
        signedIn(login("16612345678", "abcdef"), "10004");

        // The finished register screen still opens the user agreement page, which loads its web
        // page and closes on back.
        click(register, R.id.xw_user_rule);
        Intent rule = shadowOf(register).getNextStartedActivity();
        assertEquals(XWReadUserRuleActivity.class.getName(), rule.getComponent().getClassName());
        XWReadUserRuleActivity page = Robolectric.buildActivity(XWReadUserRuleActivity.class, rule).setup().get();
        WebView web = (WebView) page.findViewById(R.id.user_rule_webView);
        assertEquals("http://a.app-host.example/index/agreement.html", shadowOf(web).getLastLoadedUrl());
        click(page, R.id.tv_back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void registerChecksFieldsAndTheServerRefusesWrongCodeAndKnownNumber() throws Exception {
        XWRegisterActivity<?> register = Robolectric.buildActivity(XWRegisterActivity.class).setup().get();
        // Asking for a code with no number is caught by the field check.
        click(register, R.id.get_code);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Rows are number, password, code and the expected toast. Each row fills one more field,
        // so the checks run in this order: number present, number well formed, password present,
        // at least six characters, code present.
        String[][] fields = {
                {"", "", "", "请输入手机号码"},
                {"12345678901", "", "", "请输入正确的手机号码"},
                {"13912345679", "", "", "请设置密码"},
                {"13912345679", "12345", "", "密码不少于6位"},
                {"13912345679", "123456", "", "请输入验证码"}};
        for (String[] f : fields) {
            type(register, R.id.count_text, f[0]);
            type(register, R.id.pwd_text, f[1]);
            type(register, R.id.code_text, f[2]);
            click(register, R.id.register_action);
            assertEquals(f[3], ShadowToast.getTextOfLatestToast());
        }
        type(register, R.id.code_text, "000000");
        // Unticking the agreement disables the register button. performClick still runs its
        // listener on a disabled view, so the agreement check gives its toast and no dialog
        // appears.
        click(register, R.id.has_permitted);
        assertFalse(register.findViewById(R.id.register_action).isEnabled());
        click(register, R.id.register_action);
        assertEquals("请同意享玩用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        click(register, R.id.has_permitted);
        String code = sendCode(register, "13912345679");
        // Picks a code that cannot match the one sent, whatever that code is.
        type(register, R.id.code_text, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.register_action);
        toast("验证码错误");
        assertFalse(register.isFinishing());
        // A wrong code also resets the countdown button to its idle text.
        assertEquals("点击获取", ((TextView) register.findViewById(R.id.get_code)).getText().toString());

        // A valid code for a number that is already registered is still refused.
        type(register, R.id.code_text, sendCode(register, "13800000001"));
        click(register, R.id.register_action);
        toast("该手机号已注册");
        assertFalse(register.isFinishing());
    }

    @Test
    public void signInWithNumberAndPassword() throws Exception {
        XWLoginActivity<?> login = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        type(login, R.id.conut_text, "13800000001");
        // The clear icon shows once the number field has text, and each clear icon empties its own
        // field.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ic_clean_login).getVisibility());
        click(login, R.id.ic_clean_login);
        assertEquals("", ((EditText) login.findViewById(R.id.conut_text)).getText().toString());
        type(login, R.id.pwd_text, "123456");
        click(login, R.id.ic_clean_pwd);
        assertEquals("", ((EditText) login.findViewById(R.id.pwd_text)).getText().toString());
        // The eye toggle switches the password field to show its characters.
        click(login, R.id.pwd_check_select);
        assertTrue(((EditText) login.findViewById(R.id.pwd_text)).getTransformationMethod() instanceof HideReturnsTransformationMethod);

        type(login, R.id.conut_text, "13800000001");
        type(login, R.id.pwd_text, "123456");
        click(login, R.id.login_action);
        signedIn(login, "10001");
        // Signing in stores the server's uuid, the number, the login way and the nickname, and
        // loads three shown and three other channels.
        assertEquals("5f2b0c7e9a3d4e1f8b6a2c4d0e9f1a01", AppPreference.getUUID(login));
        assertEquals("13800000001", AppPreference.getUserMobile(login));
        assertEquals("mobile", AppPreference.getUserLoginWay(login));
        assertEquals("老王", AppPreference.getUserNickname(login, "mobile"));
        ChannelManage manage = ChannelManage.getManage(AppApplication.getApp().getSQLHelper());
        assertEquals(3, manage.getUserChannel().size());
        assertEquals(3, manage.getOtherChannel().size());

        XWLoginActivity<?> again = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        // On the login screen, register opens the register screen and closes the login screen.
        click(again, R.id.register_action);
        assertEquals(XWRegisterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInChecksFieldsAndTheServerRefusesWrongPasswordAndUnknownNumber() throws Exception {
        // Rows are number, password and the expected toast; a ten-digit number fails the format
        // check.
        String[][] fields = {
                {"", "", "请输入手机号码"},
                {"1380000000", "", "请输入正确的手机号码"},
                {"13800000001", "", "请输入密码"},
                {"13800000001", "12345", "密码不少于6位"}};
        for (String[] f : fields) {
            login(f[0], f[1]);
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());

        // A seven-character wrong password passes the length check, and the server refuses it, as
        // it does an unknown number. Neither screen finishes, and no user id is stored.
        XWLoginActivity<?> wrong = login("13800000001", "1234567");
        toast("密码错误");
        XWLoginActivity<?> unknown = login("13700000000", "123456");
        toast("该手机号未注册");
        assertFalse(wrong.isFinishing() || unknown.isFinishing());
        assertNull(AppPreference.getUserId(wrong));
    }

    @Test
    public void forgottenPasswordIsSetAfterTheCodeCheck() throws Exception {
        XWPrepareBgActivity<?> chooser = Robolectric.buildActivity(XWPrepareBgActivity.class).setup().get();
        // The forgotten-password link on the chooser screen opens the code check screen.
        click(chooser, R.id.forget_password);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(XWForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        XWForgetPwdActivity<?> forget = Robolectric.buildActivity(XWForgetPwdActivity.class, next).setup().get();
        type(forget, R.id.code_text, sendCode(forget, "13800000002"));
        click(forget, R.id.next_action);
        // A correct code ends this screen and starts the reset screen with the number as its
        // mobile extra.
        waitFor(forget::isFinishing);
        Intent reset = shadowOf(forget).getNextStartedActivity();
        assertEquals(XWRestPwdActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("13800000002", reset.getStringExtra("mobile"));

        XWRestPwdActivity<?> rest = Robolectric.buildActivity(XWRestPwdActivity.class, reset).setup().get();
        // Without the updatepwd extra, the old-password field is hidden.
        assertEquals(View.GONE, rest.findViewById(R.id.yuan_pwd).getVisibility());
        type(rest, R.id.pwd_text, "newpass");
        type(rest, R.id.reset_pwd_text, "newpass");
        click(rest, R.id.finish_action);
        toast("重置密码成功,请牢记你的密码");
        assertTrue(rest.isFinishing());

        // The old password now fails, and the new one signs in as 10002.
        login("13800000002", "123456");
        toast("密码错误");
        signedIn(login("13800000002", "newpass"), "10002");
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        // The stored mobile is the number whose password the settings screen changes.
        AppPreference.setUserMobile(AppApplication.getApp(), "13800000003");
        XWSettingActivity settings = Robolectric.buildActivity(XWSettingActivity.class).setup().get();
        click(settings, R.id.reset_pwd);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertTrue(next.hasExtra("updatepwd"));
        XWRestPwdActivity<?> rest = Robolectric.buildActivity(XWRestPwdActivity.class, next).setup().get();
        // Update mode shows the old-password field, and the test enters the current password
        // 123456 there.
        assertEquals(View.VISIBLE, rest.findViewById(R.id.yuan_pwd).getVisibility());
        type(rest, R.id.yuan_pwd_text, "123456");
        type(rest, R.id.pwd_text, "changed1");
        type(rest, R.id.reset_pwd_text, "changed1");
        click(rest, R.id.finish_action);
        toast("重置密码成功,请牢记你的密码");
        signedIn(login("13800000003", "changed1"), "10003");
    }

    @Test
    public void passwordIsSetOnlyAfterACodeCheckOrWithTheOldOne() throws Exception {
        // Opens the reset screen for a number that has passed no code check in this test, so even
        // valid matching passwords are refused.
        Intent forgot = new Intent(AppApplication.getApp(), XWRestPwdActivity.class).putExtra("mobile", "13800000001");
        XWRestPwdActivity<?> rest = Robolectric.buildActivity(XWRestPwdActivity.class, forgot).setup().get();
        // Rows are new password, confirmation and the expected toast: empty, under six characters,
        // unconfirmed, then mismatched.
        String[][] fields = {{"", "", "请输入新密码"}, {"12345", "", "密码不少于6位"},
                {"abcdef", "", "请确认密码"}, {"abcdef", "abcdeg", "两次密码不一致,请检查"}};
        for (String[] f : fields) {
            type(rest, R.id.pwd_text, f[0]);
            type(rest, R.id.reset_pwd_text, f[1]);
            click(rest, R.id.finish_action);
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
        }
        type(rest, R.id.reset_pwd_text, "abcdef");
        click(rest, R.id.finish_action);
        toast("重置密码失败");

        XWForgetPwdActivity<?> forget = Robolectric.buildActivity(XWForgetPwdActivity.class).setup().get();
        String code = sendCode(forget, "13800000001");
        // A code that cannot match is refused and the screen stays, so no check is passed.
        type(forget, R.id.code_text, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.next_action);
        toast("验证码错误");
        assertFalse(forget.isFinishing());

        // Update mode with a wrong old password is refused as well.
        Intent update = new Intent(forgot).putExtra("updatepwd", true);
        rest = Robolectric.buildActivity(XWRestPwdActivity.class, update).setup().get();
        type(rest, R.id.yuan_pwd_text, "654321");
        type(rest, R.id.pwd_text, "abcdef");
        type(rest, R.id.reset_pwd_text, "abcdef");
        click(rest, R.id.finish_action);
        toast("重置密码失败");
        assertFalse(rest.isFinishing());
        // The original password still works, so none of the attempts changed it.
        signedIn(login("13800000001", "123456"), "10001");
    }
}
