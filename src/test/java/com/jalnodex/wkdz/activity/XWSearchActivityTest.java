/*
 * Tests the search screen and its results screen against a test server restarted on an enlarged
 * article catalogue. The search screen loads hot keywords into a flow layout and sends either a
 * tapped keyword or trimmed typed text to the results screen through the keyWord extra. The
 * results screen lists matching titles ten at a time, in a list with a header and a load-more
 * footer. A tap on a result row opens the article details.
 */
package com.jalnodex.wkdz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.fragment.XWArticleFragmentTest;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.widget.flowlayout.TagFlowLayout;

import apiserver.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class XWSearchActivityTest extends ServerTest {

    /**
     * Restarts the server on the catalogue plus eight more 旅游 articles, so that 12 titles hold 旅游;
     * the first of them has two images and the second none.
     */
    @BeforeClass
    public static void moreTravelArticles() throws Exception {
        // The stock catalogue file is read as UTF-8 so the article titles parse intact.
        JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray articles = cat.getAsJsonArray("articles");
        for (int i = 0; i < 8; i++) {
            // Cloning the last article keeps its title and fields, so only the aid changes,
            // running from 201 to 208, plus img on the first two copies.
            JsonObject copy = articles.get(articles.size() - 1).getAsJsonObject().deepCopy();
            copy.addProperty("aid", 201 + i);
            // Copy 0 gets two image urls and copy 1 an empty array. This gives rows with two
            // thumbnails and with none, while later copies keep the source article's images.
            if (i < 2) {
                JsonArray img = new JsonArray();
                if (i == 0) {
                    img.add("http://img.newsapp.example/pic/201_1.jpg");
                    img.add("http://img.newsapp.example/pic/201_2.jpg");
                }
                copy.add("img", img);
            }
            articles.add(copy);
        }
        Path file = Files.createTempFile("catalogue", ".json");
        Files.write(file, cat.toString().getBytes(StandardCharsets.UTF_8));
        // The catalogue path is given through a system property only for this start and then
        // cleared. Port 0 lets the server take a free port, and the proxy port property then sends
        // the app's requests to the new server, since the old one is stopped.
        server.stop();
        System.setProperty("apiserver.catalogue", file.toString());
        server = ApiServer.start(0);
        System.clearProperty("apiserver.catalogue");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    private static Intent results(String keyword) {
        return new Intent(RuntimeEnvironment.getApplication(), XWSearchResultActivity.class).putExtra("keyWord", keyword);
    }

    private static int rows(ListView list) {
        // Header and footer views make the list's own count larger, while the wrapped adapter
        // counts only result rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void searchOffersHotKeywordsAndOpensResultsForATagOrTypedText() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        AppPreference.setUserId(app, "10001");
        app.initUserChannelData();
        waitFor(() -> !ChannelManage.getManage(app.getSQLHelper()).getUserChannel().isEmpty());
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
        main.findViewById(R.id.ic_serch).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(XWSearchActivity.class.getName(), open.getComponent().getClassName());

        XWSearchActivity<?> search = Robolectric.buildActivity(XWSearchActivity.class, open).setup().get();
        TagFlowLayout tags = (TagFlowLayout) search.findViewById(R.id.id_flowlayout);
        // Polls until the eight hot keywords have arrived from the server and been added as
        // children.
        waitFor(() -> tags.getChildCount() == 8);
        assertEquals("手机", ((TextView) tags.getChildAt(0)).getText().toString());
        View first = tags.getChildAt(0), second = tags.getChildAt(1), last = tags.getChildAt(7);
        // The layout must flow. The second tag sits right of the first on the same line, and the
        // eighth wraps below the first while staying inside the layout's width.
        assertTrue(second.getLeft() > first.getRight() && second.getTop() == first.getTop());
        assertTrue(last.getTop() > first.getBottom() && last.getRight() <= tags.getWidth());
        tags.getChildAt(1).performClick();
        assertEquals("旅游", shadowOf(search).getNextStartedActivity().getStringExtra("keyWord"));

        TextView button = (TextView) search.findViewById(R.id.search_button);
        EditText field = (EditText) search.findViewById(R.id.search_text);
        // Text that is only spaces counts as empty. The button still offers search, and tapping it
        // shows the enter-something toast.
        field.setText("   ");
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // Typed text is trimmed before it goes into the keyWord extra.
        field.setText(" 足球 ");
        button.performClick();
        Intent typed = shadowOf(search).getNextStartedActivity();
        assertEquals(XWSearchResultActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("足球", typed.getStringExtra("keyWord"));
        // Clearing the field switches the button label to cancel, and tapping it then finishes the
        // screen.
        search.findViewById(R.id.ic_clean_search).performClick();
        assertEquals("", field.getText().toString());
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void resultsPageTheMatchingTitlesAndOpenTheArticle() throws Exception {
        XWSearchResultActivity<?> found = Robolectric.buildActivity(XWSearchResultActivity.class, results("旅游")).setup().get();
        assertEquals("旅游", ((TextView) found.findViewById(R.id.title_seatch)).getText().toString());
        ListView list = (ListView) found.findViewById(android.R.id.list);
        // The first page holds ten of the twelve matching titles.
        waitFor(() -> rows(list) == 10);
        // Position count minus 2 is the load-more footer view.
        View footer = list.getAdapter().getView(list.getCount() - 2, null, list);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.rl_load_more).getVisibility());
        // Selecting the footer position and reporting an idle scroll state together play reaching
        // the end. This asks for the next page, whose last two rows bring the count to twelve, and
        // the footer then shows its end view.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(list) == 12);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.rl_load_end).getVisibility());
        XWArticleFragmentTest.recycledThumbnails(list, 0, 4, 5);

        // Position 1 is the first result after the header. Its aid and its url, which contains the
        // aid and type id, go into the details intent.
        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(found).getNextStartedActivity();
        assertEquals(XWArtickeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("102", details.getStringExtra("aid"));
        assertEquals("http://a.newsapp.example/aid/102/typeid/11.html", details.getStringExtra("url"));
        // Twelve matches less eight copies leaves four catalogue articles ahead of the copies, so
        // position 6, the sixth result, is the second copy with aid 202.
        shadowOf(list).performItemClick(6);
        assertEquals("202", shadowOf(found).getNextStartedActivity().getStringExtra("aid"));
        // Tapping the footer starts nothing.
        shadowOf(list).performItemClick(list.getCount() - 2);
        assertEquals(null, shadowOf(found).getNextStartedActivity());

        // A keyword with no match leaves zero result rows, and the footer goes straight to its end
        // view.
        XWSearchResultActivity<?> none = Robolectric.buildActivity(XWSearchResultActivity.class, results("火星")).setup().get();
        ListView empty = (ListView) none.findViewById(android.R.id.list);
        View end = empty.getAdapter().getView(empty.getCount() - 2, null, empty).findViewById(R.id.rl_load_end);
        waitFor(() -> end.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(empty));
    }
}
