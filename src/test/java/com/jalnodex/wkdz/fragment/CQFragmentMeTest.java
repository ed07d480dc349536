/*
 * Robolectric tests of the 我的 tab of XWMainActivity, run against the test server that ServerTest
 * provides. The static helpers set up state first: call posts one service request to
 * AppScheme.DEFAULT_HOST, register chains the SMS, register and login calls, and meTab stores the
 * user id in AppPreference and opens the tab. The tests then tap controls and read the labels and
 * the dialogs that ShadowDialog records, in the order they were shown. Later days are simulated by
 * moving the server clock with server.advance and reloading the tab through its refresh broadcast.
 */
package com.jalnodex.wkdz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;
import com.jalnodex.wkdz.activity.XWIncomeActivity;
import com.jalnodex.wkdz.activity.XWLoadWebActivity;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.activity.XWPayTributeActivity;
import com.jalnodex.wkdz.activity.XWSettingActivity;
import com.jalnodex.wkdz.activity.XWUpdateInfoActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.model.XWUserInfoEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

public class CQFragmentMeTest extends ServerTest {

    /** Posts one server method directly (setting up records the screen under test reads); returns its result. */
    public static JsonObject call(String service, String... keysAndValues) throws IOException {
        // Builds a form body in which only the values are URL-encoded, so call("x", "mobile",
        // "139") posts service=x&mobile=139. Arguments must come in key/value pairs: an odd count
        // makes keysAndValues[i + 1] throw ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder("service=" + service);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppScheme.DEFAULT_HOST + "/").openConnection();
        // Output must be enabled before getOutputStream is called, and this makes the request a
        // POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // Only the result member of the answer is returned, and callers read data or other
            // fields from it.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result");
        }
    }

    /** Registers a user invited by ref (may be "") and returns its login data (uid, uuid...). */
    public static JsonObject register(String mobile, String ref) throws IOException {
        call("haipin.User.sendSms", "mobile", mobile);
        // The verification code only exists after the sendSms call above, so the order matters,
        // and the login that follows uses the same fixed password.
        call("haipin.User.register", "mobile", mobile, "password", "123456", "vcode", server.lastCode(mobile), "ref", ref);
        return call("haipin.User.login", "mobile", mobile, "password", "123456").getAsJsonObject("data");
    }

    /** Opens the main screen on the me tab as the given user, once the tab has its centre answer. */
    public static View meTab(String uid) throws Exception {
        // The user id must be stored before the activity is built, because the tab loads as
        // whoever is stored. Resetting the service time to 0 means the wait below passes only once
        // this tab's own answer has written a new time.
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), uid);
        AppPreference.setServiceTime(RuntimeEnvironment.getApplication(), 0);
        // Index 3 opens the main screen on the tab that is then looked up by the tag 我的.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWMainActivity.class).putExtra("index", 3);
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class, intent).setup().get();
        View me = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
        waitFor(() -> AppPreference.getServiceTime(main) > 0);
        return me;
    }

    /**
     * Both overloads assume the id exists and is a TextView, so a wrong id fails with an exception
     * instead of an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsEarningsBannersAndOpensTheRegistrationPacket() throws Exception {
        String uid = register("13900000901", "").get("uid").getAsString();
        View me = meTab(uid);
        // A user registered without a ref starts at zero in all four earnings labels.
        assertEquals("0.00", text(me, R.id.user_money));
        assertEquals("0.00", text(me, R.id.today_in));
        assertEquals("0.00", text(me, R.id.yesterday_in));
        assertEquals("0.00", text(me, R.id.prentice_in));

        // Loading the tab for a newly registered user shows the registration packet, which is the
        // latest dialog at this point.
        Dialog packet = ShadowDialog.getLatestDialog();
        assertEquals("首次注册成功红包", text(packet, R.id.user_registe_success_tips));
        packet.findViewById(R.id.open_prentice).performClick();
        // Opening the packet credits 1.00 on the server, and the test waits for the reload to show
        // it. The dialog that follows prints the same amount with one decimal (1.0), while the tab
        // labels use two.
        waitFor(() -> "1.00".equals(text(me, R.id.user_money)));
        assertFalse(packet.isShowing());
        Dialog opened = ShadowDialog.getLatestDialog();
        assertEquals("1.0", text(opened, R.id.tv_money_count));
        assertEquals("注册奖励", text(opened, R.id.tv_tips1));
        assertEquals("1.00", text(me, R.id.today_in));

        // The banner pager has two pages and advances by itself: each 2100 ms of idle time moves
        // it one page, wrapping from 1 back to 0.
        ViewPager pager = (ViewPager) me.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, pager.getCurrentItem());

        // A down and an up at the same point 50 ms apart count as a tap. The 400 ms idle lets the
        // click run, and the click starts the web screen with the newbie page URL plus the
        // web-encode query.
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XWLoadWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://a.app-host.example/activity/newbie.html?" + AppScheme.getWebEncode(), web.getStringExtra("url"));

        // Feeding the tab a second user-info answer directly and letting the pager run must leave
        // the adapter at two pages, so repeated loads add no further banners.
        CQFragmentMe<?> tab = (CQFragmentMe<?>) ((XWMainActivity) me.getContext()).getSupportFragmentManager().findFragmentByTag("我的");
        tab.loadUserInfoResult(new Gson().fromJson("{\"code\":200,\"result\":{\"time\":1,\"money\":\"1.00\"}}", XWUserInfoEntity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** Taps the sign control, opens the default packet, and returns the sign dialog of the answer. */
    private static Dialog signIn(View me) throws Exception {
        // Returns the sign dialog and not simply the latest one, because on the seventh day a
        // bonus packet is shown after it. The backward search has no lower bound, so if no shown
        // dialog contains sign_1 it ends with an IndexOutOfBoundsException.
        me.findViewById(R.id.get_sign_packet).performClick();
        Dialog packet = ShadowDialog.getLatestDialog();
        packet.findViewById(R.id.open_packet).performClick();
        waitFor(() -> !packet.isShowing());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).findViewById(R.id.sign_1) != null) {
                return shown.get(i);
            }
        }
    }

    /**
     * Counts the selected markers among the seven day views, which gives the streak the dialog
     * shows, from 0 to 7.
     */
    private static int days(Dialog sign) {
        int[] ids = {R.id.sign_1, R.id.sign_2, R.id.sign_3, R.id.sign_4, R.id.sign_5, R.id.sign_6, R.id.sign_7};
        int days = 0;
        for (int id : ids) {
            days += sign.findViewById(id).isSelected() ? 1 : 0;
        }
        return days;
    }

    /** Moves the server clock on and reloads the tab through its refresh broadcast. */
    private static void later(View me, int days) throws Exception {
        // Records the stored service time before sending the refresh broadcast and waits until it
        // changes. This means the tab has reloaded from the server after the clock moved.
        server.advance(Duration.ofDays(days));
        long before = AppPreference.getServiceTime(me.getContext());
        me.getContext().sendBroadcast(new Intent("com.xwan.persional.refresh"));
        waitFor(() -> AppPreference.getServiceTime(me.getContext()) != before);
    }

    @Test
    public void dailySignInCountsDaysAndOpensTheSeventhDayBonus() throws Exception {
        // User 10001 is expected to exist on the test server already, with no sign-in yet on the
        // current day.
        View me = meTab("10001");
        Dialog sign = signIn(me);
        assertEquals("本次签到奖励", text(sign, R.id.tv_tips1));
        assertEquals("0.1", text(sign, R.id.tv_money_count));
        assertEquals(1, days(sign));

        // A second tap on the same day goes straight to the already-signed dialog, with no packet
        // to open.
        me.findViewById(R.id.get_sign_packet).performClick();
        Dialog today = ShadowDialog.getLatestDialog();
        assertEquals("今天已签到", text(today, R.id.tv_tips1));
        assertEquals("0.1", text(today, R.id.tv_money_count));
        assertEquals(1, days(today));

        for (int day = 2; day <= 7; day++) {
            later(me, 1);
            sign = signIn(me);
            assertEquals(day, days(sign));
        }
        // The day-n reward appears to be 0.n, so the seventh sign-in shows 0.7.
        assertEquals("0.7", text(sign, R.id.tv_money_count));
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertEquals("连续七天签到获得额外红包", text(bonus, R.id.user_registe_success_tips));
        bonus.findViewById(R.id.open_prentice).performClick();
        // The balance is 0.1 + 0.2 + … + 0.7 = 2.8 from the sign-ins plus 2.0 from the seven-day
        // bonus, giving 4.80.
        waitFor(() -> "4.80".equals(text(me, R.id.user_money)));
        Dialog opened = ShadowDialog.getLatestDialog();
        assertEquals("2.0", text(opened, R.id.tv_money_count));
        assertEquals("七天连续签到奖励", text(opened, R.id.tv_tips1));

        // Zeroing the stored limit time makes the tap go through the packet again. The server
        // answers the repeat with today's state, and no new bonus dialog follows it.
        AppPreference.setLimitTime(me.getContext(), 0);
        Dialog seventh = signIn(me);
        assertEquals("今天已签到", text(seventh, R.id.tv_tips1));
        assertEquals(7, days(seventh));
        assertSame(seventh, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverCountsConsecutiveDaysRestartsAfterAMissedDayAndAnswersASecondSignInWithTodays() throws Exception {
        View me = meTab("10002");
        assertEquals(1, days(signIn(me)));
        AppPreference.setLimitTime(me.getContext(), 0);
        Dialog again = signIn(me);
        assertEquals("今天已签到", text(again, R.id.tv_tips1));
        assertEquals("0.1", text(again, R.id.tv_money_count));
        assertEquals(1, days(again));

        // One day later the streak reaches 2. A two-day gap then skips a day, so the count
        // restarts at 1 with the day-one amount of 0.1.
        later(me, 1);
        assertEquals(2, days(signIn(me)));
        later(me, 2);
        Dialog restarted = signIn(me);
        assertEquals(1, days(restarted));
        assertEquals("0.1", text(restarted, R.id.tv_money_count));
        // Moving the clock by zero days only reloads the tab. The balance shown is 0.1 + 0.2 + 0.1
        // = 0.40.
        later(me, 0);
        assertEquals("0.40", text(me, R.id.user_money));
    }

    @Test
    public void entriesOpenTheirScreensAndTheRefreshBroadcastReloads() throws Exception {
        View me = meTab("10003");
        String query = "?" + AppScheme.getWebEncode();
        // Each row holds the control id, the expected activity, the extra to read and its expected
        // value, where null means the extra is absent.
        Object[][] entries = {
                {R.id.money_deatial, XWIncomeActivity.class, "type", null},
                {R.id.today, XWIncomeActivity.class, "type", "today"},
                {R.id.yestertoday, XWIncomeActivity.class, "type", "yesterday"},
                {R.id.prentice, XWPayTributeActivity.class, "url", null},
                {R.id.xwan_school, XWLoadWebActivity.class, "url", "http://a.app-host.example/school/index.html" + query},
                {R.id.push_money, XWLoadWebActivity.class, "url", "http://a.app-host.example/withdraw/index.html" + query},
                {R.id.call_us, XWLoadWebActivity.class, "url", "http://a.app-host.example/index/linkus.html" + query},
                {R.id.organize_info, XWUpdateInfoActivity.class, "url", null},
                {R.id.params_setting, XWSettingActivity.class, "url", null}};
        for (Object[] entry : entries) {
            me.findViewById((Integer) entry[0]).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(entry[3], next.getStringExtra((String) entry[2]));
            // Building the started activity from the captured intent checks that the intent is
            // enough to launch that screen.
            Robolectric.buildActivity((Class<? extends Activity>) entry[1], next).setup();
        }
        me.findViewById(R.id.make_moeny).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XWMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("index", -1));

        // A sign-in made directly on the server shows up in the tab only after the refresh
        // broadcast reloads it.
        call("haipin.Hongbao.sign", "uid", "10003");
        later(me, 0);
        assertEquals("0.10", text(me, R.id.user_money));
    }

    @Test
    public void refusalsShowTheirToasts() throws Exception {
        // Two tabs are opened for the same new registration, so two registration packets are
        // shown. The earlier one is second from the end of the shown dialogs.
        View first = meTab(register("13900000902", "").get("uid").getAsString());
        View second = meTab(AppApplication.getUid());
        Dialog secondPacket = ShadowDialog.getLatestDialog();
        ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).findViewById(R.id.open_prentice).performClick();
        waitFor(() -> "1.00".equals(text(first, R.id.user_money)));
        // The second open of the same registration packet is refused: the packet stays shown and
        // the second tab's balance does not change.
        secondPacket.findViewById(R.id.open_prentice).performClick();
        waitFor(() -> "开红包失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(secondPacket.isShowing());
        assertEquals("0.00", text(second, R.id.user_money));

        // An id the server does not know makes the tab load fail with the server-busy toast, and
        // opening a sign packet fails with the retry toast.
        AppPreference.setUserId(RuntimeEnvironment.getApplication(), "99999");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWMainActivity.class).putExtra("index", 3);
        XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class, intent).setup().get();
        waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.get_sign_packet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_packet).performClick();
        waitFor(() -> "服务器忙,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
