/*
 * Drives QQ and WeChat sign-in under Robolectric against the ServerTest server. profile() sets the
 * account UMShareAPI hands back for a platform. Tapping that platform's button then either signs
 * straight in or opens XWBindMobileActivity for an openid the server has not bound. bindingOpens()
 * captures that screen's intent and bind() completes it with a sent code. The bind screen's result
 * must be handed back to the opener with receiveResult before signedIn can see the session.
 * UMShareAPI's installed flags and profiles are static and shared by every test, so restoreUmeng
 * puts them back after each one.
 */
package com.jalnodex.wkdz.activity;

import static com.jalnodex.wkdz.activity.PhoneAccountTest.click;
import static com.jalnodex.wkdz.activity.PhoneAccountTest.sendCode;
import static com.jalnodex.wkdz.activity.PhoneAccountTest.signedIn;
import static com.jalnodex.wkdz.activity.PhoneAccountTest.toast;
import static com.jalnodex.wkdz.activity.PhoneAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.ChannelManage;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class ThirdPartyLoginTest extends ServerTest {

    /**
     * Runs after every test: marks both platforms installed again and clears their profiles, so a
     * test that uninstalls a platform cannot leak that state into the next one.
     */
    @After
    public void restoreUmeng() {
        for (SHARE_MEDIA platform : new SHARE_MEDIA[] {SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN}) {
            UMShareAPI.setInstalled(platform, true);
            UMShareAPI.setProfile(platform, null);
        }
    }

    /**
     * The two platforms name their fields differently. QQ uses screen_name and profile_image_url,
     * WeChat uses nickname and headimgurl, and both use openid. For example, profile(QQ,
     * "qq-job1", "阿青", url) stores "阿青" under screen_name.
     */
    private static void profile(SHARE_MEDIA platform, String openid, String name, String avatar) {
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("openid", openid);
        profile.put(platform == SHARE_MEDIA.QQ ? "screen_name" : "nickname", name);
        profile.put(platform == SHARE_MEDIA.QQ ? "profile_image_url" : "headimgurl", avatar);
        UMShareAPI.setProfile(platform, profile);
    }

    /** Taps the platform button and answers the binding screen the server's binding 0 opens. */
    private static Intent bindingOpens(Activity from, int button) throws Exception {
        click(from, button);
        // The platform login and the server lookup finish asynchronously, so this polls until an
        // activity start is queued. The peek leaves it in the queue for the get below, which then
        // consumes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent bind = shadowOf(from).getNextStartedActivity();
        // Only the binding screen is accepted here; an immediate sign-in would start a different
        // activity and fail this check.
        assertEquals(XWBindMobileActivity.class.getName(), bind.getComponent().getClassName());
        return bind;
    }

    /**
     * Fills in the code that sendCode obtained for this mobile and taps bind, but does not wait;
     * callers wait for the screen to finish or for a toast.
     */
    private static XWBindMobileActivity<?> bind(Intent intent, String mobile) throws Exception {
        XWBindMobileActivity<?> bind = Robolectric.buildActivity(XWBindMobileActivity.class, intent).setup().get();
        type(bind, R.id.code_text, sendCode(bind, mobile));
        click(bind, R.id.bind_mobile_action);
        return bind;
    }

    /**
     * The first QQ login with an unbound openid goes through binding and becomes user 10001. A
     * second login with the same openid then signs in without any binding screen. Finally, with
     * both apps uninstalled, each button only shows a toast.
     */
    @Test
    public void qqFromTheChooserBindsANewAccountThenSignsStraightIn() throws Exception {
        profile(SHARE_MEDIA.QQ, "qq-job1", "阿青", "http://avatar.example/qq-job1.png");
        XWPrepareBgActivity<?> chooser = Robolectric.buildActivity(XWPrepareBgActivity.class).setup().get();
        Intent intent = bindingOpens(chooser, R.id.QQ_login);
        assertEquals("qq-job1", intent.getStringExtra("openid"));
        assertEquals("QQ", intent.getStringExtra("loginWay"));
        assertEquals("阿青", intent.getStringExtra("nickname"));
        XWBindMobileActivity<?> bind = bind(intent, "13800000001");
        waitFor(bind::isFinishing);
        // Robolectric does not route a finished activity's result back to its caller, so the bind
        // screen's code and data are delivered to the chooser by hand.
        shadowOf(chooser).receiveResult(intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        signedIn(chooser, "10001");

        // The openid is bound now, so tapping QQ on the login screen reaches signedIn directly;
        // bindingOpens is not needed.
        XWLoginActivity<?> login = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        click(login, R.id.QQ_login);
        signedIn(login, "10001");
        // Mode 0 is Context.MODE_PRIVATE. Per-platform keys carry the platform suffix, so QQ
        // stores its openid under openid_QQ.
        SharedPreferences user = login.getSharedPreferences("xw_user", 0);
        assertEquals("5f2b0c7e9a3d4e1f8b6a2c4d0e9f1a01", AppPreference.getUUID(login));
        assertEquals("13800000001", AppPreference.getUserMobile(login));
        assertEquals("QQ", AppPreference.getUserLoginWay(login));
        assertEquals("QQ", user.getString("platform_QQ", null));
        assertEquals("qq-job1", user.getString("openid_QQ", null));
        assertEquals("阿青", AppPreference.getUserNickname(login, "QQ"));
        assertEquals("http://avatar.example/qq-job1.png", AppPreference.getUserAvatar(login, "QQ"));
        assertTrue(AppPreference.getBinding(login, "QQ"));
        // After sign-in the channel table holds three user channels for the account.
        assertEquals(3, ChannelManage.getManage(AppApplication.getApp().getSQLHelper()).getUserChannel().size());

        UMShareAPI.setInstalled(SHARE_MEDIA.QQ, false);
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false);
        chooser = Robolectric.buildActivity(XWPrepareBgActivity.class).setup().get();
        click(chooser, R.id.QQ_login);
        assertEquals("你未安装QQ", ShadowToast.getTextOfLatestToast());
        click(chooser, R.id.weChat_login);
        assertEquals("你未安装微信", ShadowToast.getTextOfLatestToast());
        login = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        click(login, R.id.WX_login);
        assertEquals("你未安装微信", ShadowToast.getTextOfLatestToast());
        // Draining the main looper first ensures that no delayed start is still pending when the
        // queue is checked empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * WeChat's loginWay is the lowercase "wechat", unlike "QQ", and the nickname and avatar
     * preferences are read back under that same key.
     */
    @Test
    public void weChatFromTheLoginScreenBindsANewNumber() throws Exception {
        profile(SHARE_MEDIA.WEIXIN, "wx-job2", "微微", "http://avatar.example/wx-job2.png");
        XWLoginActivity<?> login = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        Intent intent = bindingOpens(login, R.id.WX_login);
        assertEquals("wechat", intent.getStringExtra("loginWay"));
        assertEquals("微微", intent.getStringExtra("nickname"));
        XWBindMobileActivity<?> bind = bind(intent, "13655556666");
        toast("已绑定,正在为你登录");
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The new account's id is not fixed in advance, so it is read from what the bind screen
        // saved and then used to check the login screen's session.
        String uid = AppPreference.getUserId(bind);
        assertFalse(AppPreference.getUUID(bind).isEmpty());
        assertEquals("13655556666", AppPreference.getUserMobile(bind));
        assertEquals("http://avatar.example/wx-job2.png", AppPreference.getUserAvatar(bind, "wechat"));
        assertEquals("微微", AppPreference.getUserNickname(bind, "wechat"));

        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        signedIn(login, uid);
        assertEquals(3, ChannelManage.getManage(AppApplication.getApp().getSQLHelper()).getUserChannel().size());
    }

    /**
     * A result delivered with request code 200 makes each screen show a waiting dialog while it
     * loads channels. Offline, that load fails, the dialog closes and the screen stays open. A
     * cancelled or failed WeChat authorisation must also close its dialog.
     */
    @Test
    public void aFailedChannelLoadOrAnEndedWeChatAuthorisationClosesTheWaitingDialog() throws Exception {
        Activity chooser = Robolectric.buildActivity(XWPrepareBgActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        // The finally block turns the server back on even if an assertion fails, because the
        // WeChat steps below and later tests need it online.
        offline(true);
        try {
            for (Activity screen : new Activity[] {chooser, login}) {
                shadowOf(screen).callOnActivityResult(200, Activity.RESULT_OK, new Intent());
                Dialog waiting = ShadowDialog.getLatestDialog();
                assertTrue(waiting.isShowing());
                waitFor(() -> !waiting.isShowing());
                assertEquals("同步数据失败", ShadowToast.getTextOfLatestToast());
                assertFalse(screen.isFinishing());
            }
        } finally {
            offline(false);
        }

        // ShadowDialog only reports the newest dialog, so the chooser's dialog is captured before
        // the login screen opens its own.
        click(chooser, R.id.weChat_login);
        Dialog choosing = ShadowDialog.getLatestDialog();
        click(login, R.id.WX_login);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The private listener is read by reflection and called directly, standing in for the
        // platform's cancel callback.
        ReflectionHelpers.<UMAuthListener>getField(login, "umAuthListener").onCancel(SHARE_MEDIA.WEIXIN, 0);
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isShowing());
        // onError is given a null throwable; the screen must still toast and close its dialog.
        ReflectionHelpers.<UMAuthListener>getField(chooser, "umAuthListener").onError(SHARE_MEDIA.WEIXIN, 0, null);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(choosing.isShowing());
    }

    /**
     * The checks run in a fixed order: mobile present, mobile well formed, code present. A code
     * then expires both on the screen's own clock and on the server's. One openid binds to only
     * one number, and a failed code request re-enables the button.
     */
    @Test
    public void bindingChecksFieldsAndCodeAndBindsAPlatformAccountToOneUser() throws Exception {
        Intent intent = new Intent(AppApplication.getApp(), XWBindMobileActivity.class)
                .putExtra("openid", "qq-rules").putExtra("loginWay", "QQ").putExtra("nickname", "规则");
        XWBindMobileActivity<?> bind = Robolectric.buildActivity(XWBindMobileActivity.class, intent).setup().get();
        // Each row holds the mobile typed, the code typed and the toast expected. "1380000000a"
        // has eleven characters but a letter, so it fails the format check rather than the empty
        // check.
        String[][] fields = {{"", "", "请输入手机号码"}, {"1380000000a", "", "请输入正确的手机号码"},
                {"13800000002", "", "请输入验证码"}};
        for (String[] f : fields) {
            type(bind, R.id.count_text, f[0]);
            type(bind, R.id.code_text, f[1]);
            click(bind, R.id.bind_mobile_action);
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
        }
        type(bind, R.id.code_text, sendCode(bind, "13800000002"));
        // Sixty seconds of main-looper time pass after sending, which the screen itself treats as
        // an expired code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(bind, R.id.bind_mobile_action);
        assertEquals("验证码已过期,请重新获取", ShadowToast.getTextOfLatestToast());

        String code = sendCode(bind, "13800000002");
        type(bind, R.id.code_text, code);
        // This time only the server's clock moves, eleven minutes, so the screen accepts the code
        // locally and the server rejects it.
        server.advance(Duration.ofMinutes(11));
        click(bind, R.id.bind_mobile_action);
        toast("验证码已过期,请重新获取");
        assertFalse(bind.isFinishing());

        // The first successful bind of openid qq-rules creates user 10002 for 13800000002.
        bind = bind(intent, "13800000002");
        waitFor(bind::isFinishing);
        assertEquals("10002", AppPreference.getUserId(bind));
        // The same openid with a second number is refused, and the screen stays open.
        bind = bind(intent, "13800000003");
        toast("该账号已绑定其他手机号");
        assertFalse(bind.isFinishing());

        bind = Robolectric.buildActivity(XWBindMobileActivity.class, intent).setup().get();
        type(bind, R.id.count_text, "13800000004");
        click(bind, R.id.get_code);
        assertFalse(bind.findViewById(R.id.get_code).isEnabled());
        // Passing null to getCodeResult plays a failed code request: the screen toasts and
        // re-enables the get-code button that the tap had disabled.
        bind.getCodeResult(null);
        assertEquals("验证码获取失败,请重新获取", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.findViewById(R.id.get_code).isEnabled());
    }
}
