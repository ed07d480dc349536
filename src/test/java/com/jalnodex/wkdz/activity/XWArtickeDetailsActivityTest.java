/*
 * Covers the article details screen. It loads the given URL and tracks load progress on its bar.
 * It takes aid and typeid from each finished or followed URL, switches to the bundled lose.html on
 * a load error, and reloadUrl restores the last article.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class XWArtickeDetailsActivityTest extends ServerTest {
    private static final String PAGE = "http://a.newsapp.example/aid/101/typeid/11.html";

    private XWArtickeDetailsActivity<?> open(Intent intent) {
        return Robolectric.buildActivity(XWArtickeDetailsActivity.class, intent).setup().get();
    }

    /**
     * Reports the page as finished at url, then reads the screen's private aid and typeid fields
     * as "aid/typeid".
     */
    private static String aidAndTypeid(XWArtickeDetailsActivity<?> details, WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return ReflectionHelpers.getField(details, "aid") + "/" + ReflectionHelpers.getField(details, "typeid");
    }

    /**
     * The intent gives no typeid, and the screen then holds typeid 1 beside aid 101.
     */
    @Test
    public void detailsLoadTheArticleTakeItsIdsAndFallBackToTheBundledPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWArtickeDetailsActivity.class)
                .putExtra("aid", "101").putExtra("url", PAGE).putExtra("title", "新款手机续航实测：一天一充够不够");
        XWArtickeDetailsActivity<?> details = open(intent);
        WebView web = (WebView) details.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, details.findViewById(R.id.netErrorView).getVisibility());
        ProgressBar progress = (ProgressBar) details.findViewById(R.id.MyprogressBar);
        assertTrue(progress.getProgressDrawable() instanceof LayerDrawable);
        // Progress is copied to the bar, and at 100 the bar is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        assertEquals("101/1", ReflectionHelpers.getField(details, "aid") + "/" + ReflectionHelpers.getField(details, "typeid"));
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A followed article link updates both ids from its path, here to 117/12, once the main
        // looper has run.
        client.shouldOverrideUrlLoading(web, "http://a.newsapp.example/aid/117/typeid/12.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("117/12", ReflectionHelpers.getField(details, "aid") + "/" + ReflectionHelpers.getField(details, "typeid"));

        // A host-lookup error makes the WebView show the bundled lose.html; opening the asset
        // fails the test if it is missing.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals("file:///android_asset/lose.html", shadowOf(web).getLastLoadedUrl());
        details.getAssets().open("lose.html").close();
        shadowOf(Looper.getMainLooper()).idle();
        // Reloading goes back to the last article URL, not to the error page.
        details.reloadUrl();
        assertEquals("http://a.newsapp.example/aid/117/typeid/12.html", shadowOf(web).getLastLoadedUrl());

        details.findViewById(R.id.tv_back).performClick();
        assertTrue(details.isFinishing());
    }

    /**
     * Each URL is applied on top of the ids already held, starting from typeid 11 and no aid.
     * "/aid/124.html" changes only aid, so typeid stays 4. Order and query do not matter, as
     * "/typeid/6/aid/125.html?from=share" gives 125/6. A URL with no ids, a non-numeric aid or a
     * typeid too large for an int leaves 126/6 unchanged.
     */
    @Test
    public void finishedPageUrlsGiveAidAndTypeidWhereverTheyStand() {
        XWArtickeDetailsActivity<?> details = open(new Intent(RuntimeEnvironment.getApplication(), XWArtickeDetailsActivity.class)
                .putExtra("url", PAGE).putExtra("typeid", 11));
        WebView web = (WebView) details.findViewById(R.id.webView);
        assertEquals("123/4", aidAndTypeid(details, web, "http://a.newsapp.example/aid/123/typeid/4.html"));
        assertEquals("124/4", aidAndTypeid(details, web, "http://a.newsapp.example/aid/124.html"));
        assertEquals("125/6", aidAndTypeid(details, web, "http://a.newsapp.example/typeid/6/aid/125.html?from=share"));
        assertEquals("126/6", aidAndTypeid(details, web, "http://a.newsapp.example/aid/126/page"));
        assertEquals("126/6", aidAndTypeid(details, web, "http://a.newsapp.example/list/2.html"));
        assertEquals("126/6", aidAndTypeid(details, web, "http://a.newsapp.example/aid/x/typeid/99999999999/"));
    }
}
