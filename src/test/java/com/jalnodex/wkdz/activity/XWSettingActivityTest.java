/*
 * Tests the settings screen: the image cache size line and clearing it, the entries that open the
 * reset password, privacy and about pages, and sign-out. The cache test writes into the image
 * loader's own disk cache directory, so the size shown comes from real files. Sign-out is checked
 * with other screens open. Confirming it clears the stored user, finishes every screen the
 * activity manager tracks, and starts the login screen.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.XWActivityManger;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class XWSettingActivityTest extends ServerTest {

    @Test
    public void cacheSizeShowsAndClearingEmptiesTheCache() throws Exception {
        // One zero-filled file of 3 × 1024 × 1024 bytes must show as 3MB, so the size is counted
        // in units of 1024 × 1024 bytes.
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "cached"));
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        XWSettingActivity activity = Robolectric.buildActivity(XWSettingActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.tvcachesize);
        // The size text appears after the screen opens, so it is polled rather than read at once.
        waitFor(() -> "3MB".equals(size.getText().toString()));

        activity.findViewById(R.id.clean_cache).performClick();
        assertEquals("清空图片缓存成功", ShadowToast.getTextOfLatestToast());
        // Clearing deletes the files and leaves the directory empty. The size line then ends up
        // blank rather than showing zero.
        assertEquals(0, dir.list().length);
        waitFor(() -> size.getText().length() == 0);
    }

    @Test
    public void resetPasswordPrivacyAndAboutOpenTheirPages() {
        AppPreference.setUserMobile(RuntimeEnvironment.getApplication(), "13800000001");
        XWSettingActivity activity = Robolectric.buildActivity(XWSettingActivity.class).setup().get();
        activity.findViewById(R.id.reset_pwd).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(XWRestPwdActivity.class.getName(), reset.getComponent().getClassName());
        // With the stored mobile passed on, the password screen opens with its change title and
        // shows the old password row.
        assertEquals("13800000001", reset.getStringExtra("mobile"));
        XWRestPwdActivity change = Robolectric.buildActivity(XWRestPwdActivity.class, reset).setup().get();
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.pwd_layout_title)).getText().toString());
        assertEquals(View.VISIBLE, change.findViewById(R.id.yuan_pwd).getVisibility());

        activity.findViewById(R.id.private_rule).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // Privacy and about open through view intents, handed to an outside viewer rather than the
        // app's web activity.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://a.newsapp.example/contract/index.html", privacy.getDataString());
        activity.findViewById(R.id.about_us).performClick();
        assertEquals("http://a.newsapp.example/index/linkus.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void signOutClearsTheUserClosesTheScreensAndShowsPhoneSignIn() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, "10001");
        // The chooser and main screens stay open behind the settings screen. Their controllers are
        // kept so the screens can be destroyed at the end.
        ActivityController<XWPrepareBgActivity> chooserScreen = Robolectric.buildActivity(XWPrepareBgActivity.class).setup();
        ActivityController<XWMainActivity> mainScreen = Robolectric.buildActivity(XWMainActivity.class).setup();
        XWPrepareBgActivity chooser = chooserScreen.get();
        XWMainActivity main = mainScreen.get();
        XWSettingActivity activity = Robolectric.buildActivity(XWSettingActivity.class).setup().get();

        activity.findViewById(R.id.exit_count).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog: the user id remains and the main screen stays open.
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals("10001", AppPreference.getUserId(app));
        assertFalse(main.isFinishing());

        activity.findViewById(R.id.exit_count).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
        // Confirming clears the user id, finishes every tracked screen including this one, and
        // starts the login screen.
        assertNull(AppPreference.getUserId(app));
        assertTrue(chooser.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(XWLoginActivity.class.getName(), login.getComponent().getClassName());
        // Destroying the finished screens must also drop them from the activity manager's list.
        chooserScreen.destroy();
        mainScreen.destroy();
        assertFalse(XWActivityManger.getInstance().getXWActivitys().contains(chooser));
        assertFalse(XWActivityManger.getInstance().getXWActivitys().contains(main));
    }
}
