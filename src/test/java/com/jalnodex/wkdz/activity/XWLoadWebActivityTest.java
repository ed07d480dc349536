/*
 * Drives the web page activity under Robolectric through one full session. It starts the activity
 * with a url extra, then calls the shadow WebView's chrome and view clients directly to feed
 * progress, title, link and error events. After each event it checks the progress bar, the title
 * text, the loaded urls and the back button. The back checks need history entries pushed by hand,
 * because the shadow WebView records loads without building any history.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class XWLoadWebActivityTest extends ServerTest {

    @Test
    public void loadsTheUrlWithProgressBackAndTheLostPage() {
        String url = "http://a.newsapp.example/index/linkus.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWLoadWebActivity.class).putExtra("url", url);
        XWLoadWebActivity activity = Robolectric.buildActivity(XWLoadWebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());

        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.MyprogressBar);
        // Calling the chrome client directly plays the engine's callback. At 40 the bar must stay
        // visible and show that value. At 100 it must hide.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(web, "联系我们");
        assertEquals("联系我们", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        String next = "http://a.newsapp.example/index/next.html";
        // A true return means the activity handled the link itself and loaded it in the same view,
        // so the next page becomes the last loaded url.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(next);
        // With two history entries, back steps the view back to the first page and leaves the
        // screen open.
        activity.findViewById(R.id.tv_back).performClick();
        assertEquals(url, web.getUrl());
        assertFalse(activity.isFinishing());

        // A failed load, here with error code -2, replaces the page with the lose page from the
        // app's assets.
        shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", next);
        assertEquals("file:///android_asset/lose.html", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("file:///android_asset/lose.html");
        assertTrue(web.canGoBack());
        // The view could still go back, yet back on the lose page finishes the activity instead of
        // stepping through history.
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
