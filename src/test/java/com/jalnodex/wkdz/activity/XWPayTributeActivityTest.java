/*
 * Checks the apprentice list screen against the test server, reusing paging helpers from the
 * income screen test and account helpers from the me fragment test. The screen holds one page per
 * level, and each page is filled by its own request. The title shows the count from whichever page
 * loaded last, so every page is opened and then the title is polled until it changes. The second
 * test registers eleven apprentices under one master to see the first request return ten rows and
 * a scroll to the end fetch the last one.
 */
package com.jalnodex.wkdz.activity;

import static com.jalnodex.wkdz.activity.XWIncomeActivityTest.footer;
import static com.jalnodex.wkdz.activity.XWIncomeActivityTest.page;
import static com.jalnodex.wkdz.activity.XWIncomeActivityTest.rows;
import static com.jalnodex.wkdz.activity.XWIncomeActivityTest.scrollToEnd;
import static com.jalnodex.wkdz.fragment.CQFragmentMeTest.call;
import static com.jalnodex.wkdz.fragment.CQFragmentMeTest.meTab;
import static com.jalnodex.wkdz.fragment.CQFragmentMeTest.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.common.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class XWPayTributeActivityTest extends ServerTest {

    private static String title(XWPayTributeActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void apprenticesListedByLevelWithTheirCountInTheTitle() throws Exception {
        // The extra registration and the sign call for user 10003 set up the rows and amounts that
        // the three pages below expect.
        register("13900001001", "5f72414f597b927b5a73a7b1ca402b37");
        call("haipin.Hongbao.sign", "uid", "10003");
        View me = meTab("10001");
        // The screen is reached through the me tab's apprentice entry, so the activity is built
        // from the intent the app itself starts.
        me.findViewById(R.id.prentice).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        XWPayTributeActivity activity = Robolectric.buildActivity(XWPayTributeActivity.class, next).setup().get();

        waitFor(() -> title(activity).equals("共收徒2个"));
        // Each row shows a mobile number and an amount, and the newest registration comes first.
        assertEquals(Arrays.asList("13900001001 0.00元", "13800000002 0.00元"), rows(page(activity, 0), R.id.no_paytribute_view));
        View second = page(activity, 1);
        waitFor(() -> title(activity).equals("共收徒1个"));
        assertEquals(Arrays.asList("13800000003 0.01元"), rows(second, R.id.no_paytribute_view));
        View third = page(activity, 2);
        waitFor(() -> title(activity).equals("共收徒0个"));
        // The third level has no apprentices, so the helper finds no rows and the title falls to
        // zero.
        assertEquals(null, rows(third, R.id.no_paytribute_view));
    }

    @Test
    public void apprenticesPageOnWhenTheLastRowShows() throws Exception {
        JsonObject master = register("13900002000", "");
        // i running from 10 to 20 gives eleven numbers, 13900002010 through 13900002020, each
        // registered with the master's uuid.
        for (int i = 10; i < 21; i++) {
            register("139000020" + i, master.get("uuid").getAsString());
        }
        // The activity is built without an intent, so it reads the signed-in master from
        // preferences.
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), master.get("uid").getAsString());
        XWPayTributeActivity activity = Robolectric.buildActivity(XWPayTributeActivity.class).setup().get();
        waitFor(() -> title(activity).equals("共收徒11个"));
        View first = page(activity, 0);
        List<String> rows = rows(first, R.id.no_paytribute_view);
        // The first request returns ten of the eleven, newest first, and the footer reports that
        // more remain.
        assertEquals(10, rows.size());
        assertEquals("13900002020 0.00元", rows.get(0));
        assertEquals("more", footer(first));
        // Scrolling to the end fetches the next page. The eleventh row is the oldest registration,
        // the footer turns to end, and the title keeps the full count.
        scrollToEnd(first);
        waitFor(() -> rows(first, R.id.no_paytribute_view).size() == 11);
        assertEquals("13900002010 0.00元", rows(first, R.id.no_paytribute_view).get(10));
        assertEquals("end", footer(first));
        assertEquals("共收徒11个", title(activity));
    }
}
