/*
 * Feeds xwan scheme links to the redirect activity as view intents and checks which screen each
 * link opens. Links whose host is not native become web pages: the http url gets the app's web
 * encode string as its query. Native paths map to the settings, profile and main screens. The open
 * path shows a share board instead of starting an activity.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.widget.CustomShareBoard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class XWRedirectActivityTest extends ServerTest {

    private static XWRedirectActivity follow(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(XWRedirectActivity.class, intent).setup().get();
    }

    /**
     * The redirect activity must finish right after dispatching, and the intent it started is
     * returned for checking.
     */
    private static Intent opened(String link) {
        XWRedirectActivity redirect = follow(link);
        assertTrue(redirect.isFinishing());
        return shadowOf(redirect).getNextStartedActivity();
    }

    @Test
    public void xwanLinksOpenTheirScreens() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, "10001");
        // The scheme becomes http and the encode string is appended after a question mark. The web
        // activity then loads exactly that url.
        Intent web = opened("xwan://a.redirect.example/task/index.html");
        assertEquals(XWLoadWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://a.redirect.example/task/index.html?" + AppScheme.getWebEncode(), web.getStringExtra("url"));
        WebView page = (WebView) Robolectric.buildActivity(XWLoadWebActivity.class, web).setup().get().findViewById(R.id.webView);
        assertEquals(web.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

        assertEquals(XWSettingActivity.class.getName(), opened("xwan://native/setting").getComponent().getClassName());
        assertEquals(XWUpdateInfoActivity.class.getName(), opened("xwan://native/persondata").getComponent().getClassName());
        Intent article = opened("xwan://native/article");
        assertEquals(XWMainActivity.class.getName(), article.getComponent().getClassName());
        // The article path opens the main screen on tab index 0.
        assertEquals(0, article.getIntExtra("index", -1));

        // This link starts no activity, so follow is used directly and the latest dialog is
        // checked instead.
        follow("xwan://native/open");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomShareBoard);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
