/*
 * Tests MainActivity's training tab and the screens around it. They cover the home header (stage,
 * progress marker, nurse chat bubble), the plan, body-data and diet cards in the tab's ViewPager,
 * the bottom tab bar and the weekly banner. Each test starts an ApiServer and resets NIMClient. It
 * then signs in through AppHost.signIn, or plants a user JSON in ACache with a refused token so
 * the screen must run from the cache. Helpers walk the fragment tree: tab takes the
 * TrainingFragment, page finds a created child fragment by type, and text and shown read views by
 * id. Asynchronous loads are checked through waitFor.
 */
package com.talriren.postpartum_woman;

import static com.talriren.postpartum_woman.AppHost.signIn;
import static com.talriren.postpartum_woman.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvinor.util.SharedPreferencesUtil;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.talriren.fragment.*;
import com.talriren.model.ACache;
import com.talriren.server.ApiServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrainingTabTest {
    private static final String TEL = "13800000001";
    private ApiServer server;

    /**
     * A new server before each test and NIMClient reset after it; down stops the server so the
     * next test can start its own.
     */
    @Before
    public void up() throws Exception {
        server = AppHost.startServer();
        NIMClient.reset();
    }

    @After
    public void down() {
        server.stop();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String pref(String key) {
        return SharedPreferencesUtil.get(app(), key);
    }

    /**
     * Overload of pref that writes; used to plant "TrainId", "daytime", "weektime" and
     * "Authorization" before a launch.
     */
    private static void pref(String key, String value) {
        SharedPreferencesUtil.set(app(), key, value);
    }

    private static String gmt(String pattern, long millis) {
        // Formats in UTC with the caller's pattern. The banner test passes "hh" as well as "HH" to
        // write a 12-hour stamp, where 13:00 becomes "01".
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
    }

    private String http(String method, String path, String body) throws Exception {
        // Talks to the server directly under /v2/ with the app's stored token. It either reads the
        // user JSON or changes server state behind the app's back.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/v2/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", pref("Authorization"));
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // getInputStream throws for an HTTP error status, so a refused call fails the test rather
        // than returning a body.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static ActivityController<MainActivity> main() {
        // setup runs MainActivity through to resumed and visible, so its fragments exist when the
        // call returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** As cached in an earlier session; the server refuses the token now. */
    private static void cache(JsonObject user) {
        // Used with JSON read from the server and then edited, so the screen shows exactly the
        // values given.
        ACache.get(app()).put(Constant.USER_MSG + TEL, user.toString());
        pref("Authorization", "expired");
    }

    private static TrainingFragment tab(MainActivity m) {
        // Assumes the first fragment in MainActivity's manager is the TrainingFragment; the cast
        // throws otherwise.
        return (TrainingFragment) m.getSupportFragmentManager().getFragments().get(0);
    }

    private static View page(MainActivity m, Class<?> type) {
        List<Fragment> list = tab(m).getChildFragmentManager().getFragments();
        // getFragments can return null before any child was added. A fragment without a view is
        // skipped, so a null result means the page is not created yet.
        for (Fragment f : list == null ? new ArrayList<Fragment>() : list) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // A null root yields null rather than throwing, so waitFor conditions can run before the
        // page exists.
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static String started() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Takes the next started intent off the queue and returns its short class name, such as
        // ".FormRateActivity", or null when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** The progress marker's end as a share of its span (86% of the screen width). */
    private static double end(MainActivity m) {
        // Lets 1500 ms pass so the marker's movement has finished before its translation is read;
        // with usage_pass 12, 1 - 0.52 * 12 / 30 gives 0.792.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return tab(m).getView().findViewById(R.id.image).getTranslationX() / (m.getResources().getDisplayMetrics().widthPixels * 0.86);
    }

    @Test
    public void homeShowsTheUserAndStartsFromTheCacheNextTime() throws Exception {
        // A far past "daytime" so the time that comes with sign-in must replace it.
        pref("daytime", "2000-01-01 00:00:00");
        signIn(TEL);
        MainActivity m = main().get();
        View home = tab(m).getView();
        assertTrue(waitFor(() -> "第1阶段".equals(text(home, R.id.moment))));
        // usage_pass 12: 0.52 * 12 / 30 back from the right end
        assertEquals(1 - 0.52 * 12 / 30, end(m), 0.005);
        // After the load, the train id and the user and nurse names are stored in preferences.
        assertEquals("1 小美 王护士", pref("TrainId") + " " + pref("user_mininame") + " " + pref("nurse_mininame"));
        assertTrue(pref("user_image").endsWith("avatar.png") && pref("user_nurse_image").endsWith("nurse.png"));
        // The stored time becomes nine days back at 01:45 UTC, replacing the year-2000 value.
        assertEquals(LocalDate.now(ZoneOffset.UTC).minusDays(9) + " 01:45:00", pref("daytime"));
        assertEquals(View.VISIBLE, shown(home, R.id.ll_data));
        home.findViewById(R.id.ll_img).performClick();
        // The banner image opens FormRateActivity.
        assertEquals(".FormRateActivity", started());

        // Second launch with TrainId cleared and the token refused: the stage shows at once
        // without waitFor, so it comes from the cache, which also restores TrainId.
        pref("TrainId", "");
        pref("Authorization", "expired");
        assertEquals("第1阶段", text(tab(main().get()).getView(), R.id.moment));
        assertEquals("1", pref("TrainId"));
    }

    @Test
    public void nurseChatOpensAndAnIncomingMessageShowsTheBubble() throws Exception {
        signIn(TEL);
        MainActivity m = main().get();
        View home = tab(m).getView();
        assertTrue(waitFor(() -> "第1阶段".equals(text(home, R.id.moment))));
        // Clears the chatting account first, so the check after the click sees only what the
        // button set.
        NimUIKit.startChatting(m, null, SessionTypeEnum.P2P, null);
        home.findViewById(R.id.btn_talk).performClick();
        assertEquals("nurse_wang", NimUIKit.getChattingAccount());

        NIMClient.deliverMessage("nurse_wang", "今天感觉怎么样？");
        // An incoming message from the nurse makes the bubble visible with that message as its
        // last line.
        assertTrue(waitFor(() -> shown(home, R.id.rr) == View.VISIBLE));
        assertEquals("今天感觉怎么样？", text(home, R.id.hx_content_last));
        NimUIKit.startChatting(m, null, SessionTypeEnum.P2P, null);
        home.findViewById(R.id.dialog_box).performClick();
        assertEquals("nurse_wang", NimUIKit.getChattingAccount());

        // The first customization button opens a list screen that holds the one delivered message.
        NimUIKit.getChattingCustomization().buttons.get(0).onClick(m, null, "nurse_wang");
        ListView list = (ListView) AppHost.follow().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("今天感觉怎么样？", list.getAdapter().getItem(0));
    }

    @Test
    public void nurseButtonOnACachedHomeOpensTheChatWithTheServerOutOfReach() throws Exception {
        signIn(TEL);
        // The user JSON is read while the server still answers, then the server is stopped so both
        // launches below run offline.
        JsonObject user = new Gson().fromJson(http("GET", "user", null), JsonObject.class);
        server.stop();
        NimUIKit.startChatting(app(), null, SessionTypeEnum.P2P, null);
        // nothing cached yet: nobody to talk to
        tab(main().get()).getView().findViewById(R.id.btn_talk).performClick();
        // With no cached user there is no nurse account, so the button opens no chat.
        assertNull(NimUIKit.getChattingAccount());
        cache(user);
        tab(main().get()).getView().findViewById(R.id.btn_talk).performClick();
        assertEquals("nurse_wang", NimUIKit.getChattingAccount());
    }

    @Test
    public void aClosedHomeLetsGoOfTheChat() throws Exception {
        signIn(TEL);
        ActivityController<MainActivity> mc = main();
        View home = tab(mc.get()).getView();
        assertTrue(waitFor(() -> "第1阶段".equals(text(home, R.id.moment))));
        // The repeated resumes must not leave any listener alive once the activity is destroyed.
        mc.pause().resume().pause().resume(); // shown again twice
        String last = text(home, R.id.hx_content_last);
        mc.pause().stop().destroy();
        NIMClient.deliverMessage("nurse_wang", "在吗？");
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, a new message must not change the bubble's text.
        assertEquals(last, text(home, R.id.hx_content_last));
    }

    @Test
    public void planCardOpensThePlanAndShowsTheCountItReturns() throws Exception {
        signIn(TEL);
        ActivityController<MainActivity> mc = main();
        MainActivity m = mc.get();
        // The plan card's count comes from the server, so it is polled for "3" before the card is
        // read.
        assertTrue(waitFor(() -> "3".equals(text(page(m, TrainPlanFragment.class), R.id.textView6))));
        View plan = page(m, TrainPlanFragment.class);
        // Checks the plan name, the action count with duration, the minutes and the coach's advice
        // as the server sends them.
        assertEquals("盆底肌唤醒训练|5个动作  约20分钟|20", text(plan, R.id.plan_name) + "|"
                + text(plan, R.id.textView13) + "|" + text(plan, R.id.textView14));
        assertEquals("每天一次，动作放慢，注意呼吸配合。", text(plan, R.id.advice_coach));

        plan.findViewById(R.id.btn_data).performClick();
        mc.pause().stop();
        // Records a session on the server while MainActivity is stopped, so the coach screen must
        // show 4 rather than the card's 3.
        http("POST", "training?id=1", ""); // a session done meanwhile
        Activity coach = AppHost.follow();
        assertTrue(waitFor(() -> "4".equals(text(coach.findViewById(R.id.myScrollView), R.id.textView6))));
        coach.findViewById(R.id.back).performClick();
        // Hands the coach screen's result back to MainActivity. The restart and resume below must
        // then bring the card up to 4.
        shadowOf(m).receiveResult(coach.getIntent(), shadowOf(coach).getResultCode(), null);
        mc.restart().resume();
        assertTrue(waitFor(() -> "4".equals(text(page(m, TrainPlanFragment.class), R.id.textView6))));
    }

    @Test
    public void bodyDataCardShowsTheLastCheckAndThisMonthsCount() throws Exception {
        signIn("13800000003"); // checks 44, 30 and 16 days ago, 66.0 kg then 63.1 kg
        MainActivity m = main().get();
        // Waits on the heart rate as the sign that the card has loaded.
        assertTrue(waitFor(() -> "76次/分".equals(text(page(m, BodyDataFragment.class), R.id.heart))));
        View body = page(m, BodyDataFragment.class);
        // The weight drop from 66.0 to 63.1 is 2.9 kg, shown rounded as 3.
        assertEquals("轻了3kg 27秒 20个/分", text(body, R.id.weight) + " " + text(body, R.id.breath)
                + " " + text(body, R.id.action));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Counts the three check dates that fall in the current UTC month, so the expected count
        // is 0 to 2 depending on today's date.
        long month = Arrays.stream(new int[]{44, 30, 16}).filter(d -> today.minusDays(d).getMonth() == today.getMonth()).count();
        assertEquals("本月已填写" + month + "次", text(body, R.id.month_power));
        // No check was made today, so the button shows the not-yet-filled text.
        assertEquals("今日还未填写", text(body, R.id.btn_data));
        body.findViewById(R.id.layout).performClick();
        assertEquals(".TestDataListActivity", started());
    }

    @Test
    public void dietCardSplitsTheDayAndOpensTheMealsInKjOrKcal() throws Exception {
        signIn(TEL);
        MainActivity m = main().get();
        assertTrue(waitFor(() -> page(m, TrainPlanFragment.class) != null));
        ((ViewPager) tab(m).getView().findViewById(R.id.viewPager)).setCurrentItem(2);
        assertTrue(waitFor(() -> page(m, DietGroomFragment.class) != null));
        View diet = page(m, DietGroomFragment.class);
        // no factor stored yet: the card stores one (0.05 to 0.09) and shows (1 + it) * 1378 kcal: 30 / 40 / 30
        double kcal = (Double.parseDouble(pref(Constant.RANDOM_TEL_DIET)) + 1) * 1378;
        // The day is split 30/40/30; a factor of 0.07 gives 1474.46 kcal, so 442, 590, 442 and
        // 1474.
        assertEquals(Math.round(kcal * 0.3) + "Kcal " + Math.round(kcal * 0.4) + "Kcal " + Math.round(kcal * 0.3) + "Kcal "
                + Math.round(kcal) + "Kcal", text(diet, R.id.breakfast) + " " + text(diet, R.id.lunch)
                + " " + text(diet, R.id.supper) + " " + text(diet, R.id.textView14));

        diet.findViewById(R.id.input).performClick();
        Activity meals = AppHost.follow();
        ListView list = (ListView) meals.findViewById(R.id.list);
        // Waits for the three meals and for rows to be laid out, since getChildAt reads drawn
        // rows.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0));
        // breakfast protein: 0.08 of the same day, in kJ (4.18) and kcal
        assertEquals(Math.round(kcal * 0.08 * 4.18) + "千焦", text(list.getChildAt(0), R.id.number1));
        // The unit button switches to kcal; with 1474.46 kcal, breakfast protein goes from 493 kJ
        // to 118 kcal.
        meals.findViewById(R.id.unit).performClick();
        assertTrue(waitFor(() -> (Math.round(kcal * 0.08) + "千卡").equals(text(list.getChildAt(0), R.id.number1))));
    }

    @Test
    public void mainTabsShowTheChosenPageHighlighted() throws Exception {
        signIn(TEL);
        MainActivity m = main().get();
        // Each row holds the tab's click target, icon view, label, highlighted drawable and plain
        // drawable.
        int[][] tabs = {{R.id.id_training, R.id.play, R.id.mainben, R.drawable.myplan_on, R.drawable.myplan_no},
                {R.id.id_shop, R.id.shop, R.id.xuangou, R.drawable.choose_on, R.drawable.choose_no},
                {R.id.id_my, R.id.my, R.id.mainwo, R.drawable.me_on, R.drawable.me_no}};
        // Index-aligned with tabs: the chosen row's page must be the only fragment shown.
        Class<?>[] pages = {TrainingFragment.class, ShopFragment.class, MyFragment.class};
        Bundle args = new Bundle();
        args.putInt("num", 3);
        // setFragment keeps the bundle's "num", which getFragment().num must return.
        m.setFragment(args);
        assertEquals(Integer.valueOf(3), m.getFragment().num);
        // Visits the shop, then my, then training tabs, so every click changes the tab and the
        // loop ends where it began.
        for (int chosen : new int[]{1, 2, 0}) {
            m.findViewById(tabs[chosen][0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : m.getSupportFragmentManager().getFragments()) {
                // Only the chosen page's fragment is not hidden; all the others are hidden.
                assertEquals(pages[chosen].isInstance(f), !f.isHidden());
            }
            for (int i = 0; i < 3; i++) {
                int[] t = tabs[i];
                // Only the chosen tab gets the highlighted icon and the pink label; the other two
                // get the plain icon and grey.
                assertEquals(t[i == chosen ? 3 : 4], shadowOf(m.findViewById(t[1]).getBackground()).getCreatedFromResId());
                assertEquals(i == chosen ? 0xFFF15085 : 0xFF767676, ((TextView) m.findViewById(t[2])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void cachedUserWithUsagePass30NoStageNoPlanWeekTaskAndRoundedWeights() throws Exception {
        signIn(TEL);
        JsonObject u = new Gson().fromJson(http("GET", "user", null), JsonObject.class);
        // Edits the server's own user: full usage, no stage, no current training, the weekly task
        // done, and 60.0 to 60.5 kg.
        u.addProperty("usage_pass", 30);
        u.addProperty("cur_stage", 0);
        u.add("cur_training", new JsonArray());
        JsonObject checking = u.getAsJsonObject("cur_checking");
        checking.addProperty("week_task", true);
        checking.getAsJsonObject("first_checking").addProperty("weight", 60.0f);
        checking.getAsJsonObject("last_checking").addProperty("weight", 60.5f);
        cache(u);
        ActivityController<MainActivity> mc = main();
        MainActivity m = mc.get();
        View home = tab(m).getView();
        assertEquals("暂无阶段", text(home, R.id.moment));
        assertEquals(View.GONE, shown(home, R.id.stageing));
        // usage_pass 30 gives 1 - 0.52 * 30 / 30 = 0.48, the far end of the marker's travel.
        assertEquals(0.48, end(m), 0.0001);
        // weekly task done: no banner though never closed
        assertEquals(View.GONE, shown(home, R.id.ll_data));
        // With no current training, TrainId stays empty.
        assertEquals("", pref("TrainId"));
        assertTrue(waitFor(() -> page(m, TrainPlanFragment.class) != null));
        View plan = page(m, TrainPlanFragment.class);
        // With no current training, the plan card hides its detail text, and its button opens
        // nothing.
        assertEquals(View.INVISIBLE, shown(plan, R.id.textView12));
        plan.findViewById(R.id.btn_data).performClick();
        assertNull(started());

        // the weight change is rounded to whole kilograms: 0.5 up, -0.5 to 0
        assertTrue(waitFor(() -> "重了1kg".equals(text(page(m, BodyDataFragment.class), R.id.weight))));
        // 59.5 against 60.0 is a drop of 0.5, which must show as 0 kg; pause and resume reload
        // from the changed cache.
        checking.getAsJsonObject("last_checking").addProperty("weight", 59.5f);
        cache(u);
        mc.pause().resume();
        assertTrue(waitFor(() -> "轻了0kg".equals(text(page(m, BodyDataFragment.class), R.id.weight))));
    }

    @Test
    public void bannerFollowsTheCloseStampAndDaytimeKeepsTheLaterTime() throws Exception {
        signIn(TEL);
        long now = System.currentTimeMillis();
        String today = gmt("yyyy-MM-dd HH:mm:ss", now);
        // Both stamps set to now: the banner counts as closed today, and "daytime" is later than
        // the time the sign-in brings.
        pref("weektime", today);
        pref("daytime", today);
        ActivityController<MainActivity> mc = main();
        View home = tab(mc.get()).getView();
        assertTrue(waitFor(() -> "1".equals(pref("TrainId"))));
        assertEquals(View.GONE, shown(home, R.id.ll_data));
        // The later stored "daytime" is kept rather than overwritten.
        assertEquals(today, pref("daytime"));

        // A stamp a day old, written on the 12-hour clock, brings the banner back and is cleared.
        pref("weektime", gmt("yyyy-MM-dd hh:mm:ss", now - 24 * 3600 * 1000L));
        mc.pause().resume();
        assertTrue(waitFor(() -> shown(home, R.id.ll_data) == View.VISIBLE));
        assertEquals("", pref("weektime"));
        // the banner has its own place above the cards
        shadowOf(Looper.getMainLooper()).idle();
        // The banner must end above the ViewPager, not overlap the cards.
        assertTrue(home.findViewById(R.id.ll_data).getBottom() <= home.findViewById(R.id.viewPager).getTop());
        home.findViewById(R.id.inlayout).performClick();
        // Clicking the banner opens PhysicalTestActivity and hides the banner.
        assertEquals(".PhysicalTestActivity", started());
        assertEquals(View.GONE, shown(home, R.id.ll_data));
        // stamped now, on the 24-hour clock
        long stamp = LocalDateTime.parse(pref("weektime").replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
        assertTrue(Math.abs(stamp - System.currentTimeMillis()) < 60000);

        // An empty stamp shows the banner; its close button hides it and stamps today's date.
        pref("weektime", "");
        mc.pause().resume();
        assertTrue(waitFor(() -> shown(home, R.id.ll_data) == View.VISIBLE));
        home.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, shown(home, R.id.ll_data));
        assertEquals(today.substring(0, 10), pref("weektime").substring(0, 10));
    }
}
