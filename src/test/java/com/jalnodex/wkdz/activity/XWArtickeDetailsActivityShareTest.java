/*
 * Plays an article page's share link through the details screen's WebViewClient. The page's title
 * comes from a script result and its image from an intercepted request. A weibo share then carries
 * the title, the page URL plus "?from=weibo" and that image, and a successful share opens a packet
 * dialog worth 0.5. A page with neither title nor image only toasts and opens no dialog.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XWArtickeDetailsActivityShareTest extends ServerTest {
    private static final String PAGE = "http://a.newsapp.example/aid/103/typeid/11.html";

    @Test
    public void pageShareLinkSharesThePageAndEarnsAPacket() throws Exception {
        // A signed-in user id is set before the screen opens.
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), "10001");
        WebView web = details().findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Reads the page from the test server; the "\\A" delimiter makes the whole stream one
        // token, so next() returns the full HTML.
        String html = new Scanner(new URL(PAGE).openStream(), "UTF-8").useDelimiter("\\A").next();
        String title = find(html, "<title>(.*?)</title>");
        String image = find(html, "<img src=\"(.*?)\"");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page lifecycle is replayed in order. The start comes first, then the image request
        // the client notes, then the finish that evaluates the title script. The script's callback
        // gets a JSON string, which is why the title is wrapped in quotes.
        client.onPageStarted(web, PAGE, null);
        client.shouldInterceptRequest(web, image);
        client.onPageFinished(web, PAGE);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + title + "\"");
        // The first xwan: link in the page triggers the share board.
        client.shouldOverrideUrlLoading(web, find(html, "<a href=\"(xwan:.*?)\""));

        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.ll_menu_share_sina).performClick();
        ShareAction share = ShareAction.getLastShare();
        assertEquals(title, share.getTitle());
        assertEquals(PAGE + "?from=weibo", share.getTargetUrl());
        assertEquals(image, share.getMedia().getUrl());
        // After the share the board is replaced by a new dialog, the red packet, which is opened
        // through its open_prentice button.
        waitFor(() -> ShadowDialog.getLatestDialog() != board);
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
        Dialog packet = ShadowDialog.getLatestDialog();
        packet.findViewById(R.id.open_prentice).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != packet);
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened.isShowing());
        assertEquals("0.5", ((TextView) opened.findViewById(R.id.tv_money_count)).getText().toString());

        // A second screen sees no image request. The finish is sent through a WebView that records
        // script callbacks instead of running them, so the title can be answered with the JSON
        // literal null.
        WebView bare = details().findViewById(R.id.webView);
        WebViewClient bareClient = shadowOf(bare).getWebViewClient();
        List<ValueCallback<String>> scripts = new ArrayList<>();
        WebView page = new WebView(bare.getContext()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(callback);
            }
        };
        bareClient.onPageStarted(bare, PAGE, null);
        bareClient.onPageFinished(page, PAGE);
        scripts.get(0).onReceiveValue("null");
        bareClient.shouldOverrideUrlLoading(bare, "xwan://native/detailshare");
        assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
        // Checked by identity: the share link opened no new dialog, so the packet dialog from the
        // first part is still the latest.
        assertTrue(ShadowDialog.getLatestDialog() == opened);
    }

    /**
     * Opens article 103 with typeid 11 on PAGE.
     */
    private static XWArtickeDetailsActivity<?> details() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWArtickeDetailsActivity.class)
                .putExtra("aid", "103").putExtra("url", PAGE).putExtra("title", "年轻人理财的三个误区")
                .putExtra("typeid", 11);
        return Robolectric.buildActivity(XWArtickeDetailsActivity.class, intent).setup().get();
    }

    /**
     * Fails the test when the pattern has no match, and otherwise returns the first group of the
     * first match.
     */
    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find());
        return matcher.group(1);
    }
}
