/*
 * Checks the 收徒 tab, a WebView page loaded from the shoutu index URL with the web-encode query.
 * The test drives the page's WebViewClient directly. Plain http and https links are rewritten to
 * the xwan scheme and handed to XWRedirectActivity as ACTION_VIEW intents. The native
 * registershare link opens the share board, whose share targets SHOUTU_SHARE_URI with the stored
 * UUID as ref, and the native article link switches the tab host back to tab 0.
 */
package com.jalnodex.wkdz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.activity.XWRedirectActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.widget.CustomShareBoard;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CQFragmentSTTest extends ServerTest {
    /**
     * This value must match the ref expected in the share URL below, because it is stored as the
     * user's UUID before the activity is built.
     */
    private static final String UUID = "5f2b0c7e9a3d4e1f8b6a2c4d0e9f1a01";

    @Test
    public void apprenticePageHandsLinksOnSharesAndSwitchesTab() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, "10001");
        AppPreference.setUUID(app, UUID);
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
        main.setCurrentTab(2);
        // Idling lets the tab switch attach the fragment, so it can be found by tag and its
        // WebView has loaded.
        shadowOf(Looper.getMainLooper()).idle();
        CQFragmentST page = (CQFragmentST) main.getSupportFragmentManager().findFragmentByTag("收徒");
        WebView web = (WebView) page.getView().findViewById(R.id.webview);
        assertEquals("http://a.app-host.example/shoutu/index.html?" + AppScheme.getWebEncode(),
                shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Drains every activity started during setup, so that each getNextStartedActivity below
        // sees only the intent a link produced.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }

        for (String link : new String[] {"http://a.app-host.example/rule.html", "https://a.app-host.example/rule.html"}) {
            // Returning true keeps the WebView from loading the link itself. Exactly one intent
            // follows per link, as the null check confirms.
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            Intent handed = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, handed.getAction());
            assertEquals("xwan://a.app-host.example/rule.html", handed.getDataString());
            assertEquals(XWRedirectActivity.class.getName(),
                    app.getPackageManager().resolveActivity(handed, 0).activityInfo.name);
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        client.shouldOverrideUrlLoading(web, "xwan://native/registershare");
        CustomShareBoard board = (CustomShareBoard) ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        board.findViewById(R.id.ll_menu_share_weixin).performClick();
        assertEquals(AppScheme.SHOUTU_SHARE_URI + "?ref=" + UUID, ShareAction.getLastShare().getTargetUrl());

        client.shouldOverrideUrlLoading(web, "xwan://native/article");
        assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
