/*
 * Builds the login activity with SHARE_MEDIA.WEIXIN reported as not installed. It checks that the
 * SSO fragment hides that button and keeps the QQ one, that a QQ login gets a prompt to bind a
 * phone number, and that a mobile login through the fragment's presenter ends in a success toast.
 * The installed flag is static UMShareAPI state, so restoreUmeng sets it back after the test, or
 * later tests would see the app as missing.
 */
package com.jalnodex.wkdz.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.activity.XWLoginActivity;
import com.jalnodex.wkdz.presenter.UmLoginPresenterImpl;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class XWLoginBySSOTest extends ServerTest {

    @After
    public void restoreUmeng() {
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
    }

    @Test
    public void ssoFragmentOnTheLoginScreenHidesMissingAppsAndShowsTheServersAnswer() throws Exception {
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false);
        XWLoginActivity<?> login = Robolectric.buildActivity(XWLoginActivity.class).setup().get();
        XWLoginBySSO sso = (XWLoginBySSO) login.getSupportFragmentManager().findFragmentById(R.id.three_platform_login);
        assertEquals(View.GONE, sso.getView().findViewById(R.id.webchat_login).getVisibility());
        assertEquals(View.VISIBLE, sso.getView().findViewById(R.id.qq_login).getVisibility());

        sso.getView().findViewById(R.id.qq_login).performClick();
        // The server's answer arrives later, so the test waits for the toast text rather than
        // asserting at once.
        waitFor(() -> "请绑定手机号".equals(ShadowToast.getTextOfLatestToast()));

        // The presenter is read from the mloginPresenter field by reflection, so umLoginByMobile
        // can be called directly with a mobile number and password.
        UmLoginPresenterImpl presenter = ReflectionHelpers.getField(sso, "mloginPresenter");
        presenter.umLoginByMobile("13800000001", "123456");
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
