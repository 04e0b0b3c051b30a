/*
 * Tests the physical-test list screen: four chart tabs (weight, heart rate, hold-breath, strength)
 * and the coach's reviews. It fills these first from the ACache entry under KEY and then from the
 * local server, and also covers the entry wizard and the date and decimal helpers it relies on.
 * Sign-in, app(), shown, fill, text and TEL come from BodyTestTest. chart() switches to a tab and
 * reads its LineChart, points() renders the first data set as "label=value" pairs, and
 * enterFromTheList() drives the wizard from the list and returns its result code.
 */
package com.talriren.postpartum_woman;

import static com.talriren.postpartum_woman.BodyTestTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.*;
import com.google.gson.Gson;
import com.ixvinor.util.SharedPreferencesUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.entity.Checkingget;
import com.talriren.model.*;
import com.talriren.server.ApiServer;
import com.talriren.utils.TimeUtil;

import java.time.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataListTest {
    /**
     * Cache key for one user's records, so each phone number has its own entry.
     */
    static final String KEY = Constant.SUBMIT_CHECKING + TEL;
    /**
     * Tab order matches the weight, heart_rate, hold_breath and strength lists in the cached JSON.
     */
    static final int[] TABS = {R.id.weight_layout, R.id.heart_layout, R.id.breath_layout, R.id.power_layout};
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        NIMClient.reset();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicking the tab first matters: the chart is looked up in whatever page is shown after the
     * click.
     */
    static LineChart chart(TestDataListActivity a, int tab) {
        a.findViewById(tab).performClick();
        return (LineChart) shown(a).findViewById(R.id.chart);
    }

    /**
     * Reads only the first data set, turning each entry's x index back into its label, e.g.
     * "07-30=70.5"; with no entries the result is "".
     */
    static String points(LineData d) {
        String s = "";
        for (Entry e : d.getDataSets().get(0).getYVals()) {
            s += d.getXVals().get(e.getXIndex()) + "=" + e.getVal() + " ";
        }
        return s.trim();
    }

    /** Runs the wizard from the bottom bar, hands its result back. */
    static void enterFromTheList(TestDataListActivity a, String... values) throws Exception {
        // Opens the wizard, fills its four values, then waits until either a toast appears (the
        // entry was refused) or UtilsTool.Calendar reports that today's entry is done.
        a.findViewById(R.id.test_data_bottom).performClick();
        PhysicalTestActivity w = (PhysicalTestActivity) AppHost.follow();
        fill(w, values);
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !UtilsTool.Calendar(a)));
        shown(w).findViewById(R.id.search).performClick();
        // Delivers the wizard's result code with no data, as the list would get it when the wizard
        // closes.
        shadowOf(a).receiveResult(new Intent(a, PhysicalTestActivity.class), shadowOf(w).getResultCode(), null);
    }

    @Test
    public void listShowsTheCacheFirstThenTheServersChartsAndReviews() throws Exception {
        signIn("abc123");
        // A daytime from an earlier day leaves Calendar true, so today's entry is still open.
        SharedPreferencesUtil.set(app(), "daytime", "2016-08-01 10:00:00");
        String review = "{\"coach\":{\"name\":\"李教练\"},\"content\":\"%s\"}";
        ACache.get(app()).put(KEY, "{\"weight\":[{\"date\":\"2016-07-30 08:00:00\",\"value\":70.5}],\"reviews\":["
                + String.format(review, "old") + "," + String.format(review, "new") + "]}");
        ActivityController<TestDataListActivity> c = Robolectric.buildActivity(TestDataListActivity.class).create().start();
        TestDataListActivity a = c.get();
        LineData w = ((LineChart) shown(a).findViewById(R.id.chart)).getData();
        // Label 0 is left blank, points start at index 1, and blank labels pad the axis to eight.
        assertEquals(Arrays.asList("", "07-30", "", "", "", "", "", ""), w.getXVals());
        assertEquals("07-30=70.5", points(w));
        ListView list = a.findViewById(R.id.list);
        // With reviews "old" then "new" in the cache, the list puts "new" at row 0.
        assertEquals("new", text(list.getAdapter().getView(0, null, list), R.id.content));

        // Only resume triggers the server request, whose single review then replaces the cached
        // two.
        c.resume().visible();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        View root = a.findViewById(android.R.id.content);
        assertEquals("李教练 李教练", text(list.getAdapter().getView(0, null, list), R.id.coach_name) + " "
                + text(root, R.id.search_name));
        // Server points are dated 11 and 9 days before today (UTC); substring(5) turns
        // "yyyy-MM-dd" into the "MM-dd" label.
        String d11 = LocalDate.now(ZoneOffset.UTC).minusDays(11).toString().substring(5);
        String d9 = LocalDate.now(ZoneOffset.UTC).minusDays(9).toString().substring(5);
        float[][] values = {{80, 78}, {20, 24}, {15, 18}};
        for (int i = 0; i < 3; i++) {
            LineData d = chart(a, TABS[i + 1]).getData();
            assertEquals(Arrays.asList("", d11, d9, "", "", "", "", ""), d.getXVals());
            assertEquals(d11 + "=" + values[i][0] + " " + d9 + "=" + values[i][1], points(d));
        }
        // The bottom bar opens the wizard for a result, not as a plain start.
        a.findViewById(R.id.test_data_bottom).performClick();
        assertEquals(PhysicalTestActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aReturnedRecordIsAddedToTheCachedListsAndTheBarGoes() throws Exception {
        signIn("abc123");
        ActivityController<TestDataListActivity> c = Robolectric.buildActivity(TestDataListActivity.class).setup();
        TestDataListActivity a = c.get();
        assertTrue(AppHost.waitFor(() -> ACache.get(a).getAsString(KEY) != null));
        for (int tab : TABS) {
            chart(a, tab); // each chart page is made with the server's points
        }
        // Today's values go to the end of each chart and become index 2 in each cached list, after
        // the server's two records.
        enterFromTheList(a, "61.5", "74", "31", "21");
        String today = LocalDate.now(ZoneOffset.UTC).toString().substring(5);
        String[] values = {"61.5", "74.0", "31.0", "21.0"};
        for (int i = 0; i < TABS.length; i++) {
            // Charts show values as floats, so "74" appears as "74.0".
            assertTrue(points(chart(a, TABS[i]).getData()).endsWith(" " + today + "=" + values[i]));
        }
        Checkingget d = new Gson().fromJson(ACache.get(a).getAsString(KEY), Checkingget.class);
        assertEquals(LocalDate.now(ZoneOffset.UTC) + " 61.5 74 31 21 1", d.getWeight().get(2).getDate() + " "
                + d.getWeight().get(2).getValue() + " " + d.getHeart_rate().get(2).getValue() + " "
                + d.getHold_breath().get(2).getValue() + " " + d.getStrength().get(2).getValue() + " "
                + d.getReviews().size());
        // After today's entry, a pause and resume hide the bottom bar.
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.test_data_bottom).getVisibility());
    }

    @Test
    public void aSecondEntryTheSameDayIsForbiddenAndLeavesTheCacheAlone() throws Exception {
        signIn("abc123");
        // The first entry goes straight through the wizard, giving the server three records for
        // TEL.
        fill(Robolectric.buildActivity(PhysicalTestActivity.class).setup().get(), "61.5", "74", "31", "21");
        assertTrue(AppHost.waitFor(() -> server.checkingCount(TEL) == 3));
        SharedPreferencesUtil.set(app(), "daytime", "2016-08-01 10:00:00"); // as another phone has it
        TestDataListActivity a = Robolectric.buildActivity(TestDataListActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> ACache.get(a).getAsString(KEY) != null));
        String before = ACache.get(a).getAsString(KEY);
        enterFromTheList(a, "60", "70", "30", "20");
        assertEquals("一天只能填写一次哦~！", ShadowToast.getTextOfLatestToast());
        // The refused entry leaves "noyestarin" at "" and the cached JSON unchanged.
        assertEquals("", SharedPreferencesUtil.get(a, "noyestarin"));
        assertEquals(before, ACache.get(a).getAsString(KEY));
    }

    @Test
    public void calendarDateLabelsAndTwoDecimals() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        String[] days = {"", today + " 01:00:00", today.minusDays(1) + " 23:00:00"};
        // Calendar is open for an empty daytime or one from yesterday, and closed for any time
        // earlier today.
        boolean[] open = {true, false, true};
        for (int i = 0; i < 3; i++) {
            SharedPreferencesUtil.set(app(), "daytime", days[i]);
            assertEquals(open[i], UtilsTool.Calendar(app()));
        }
        // Both a full timestamp and a bare date become "MM-dd".
        assertEquals("08-01 12-31", TimeUtil.stringToString("2016-08-01 10:20:30") + " "
                + TimeUtil.stringToString("2016-12-31"));
        EditText e = new EditText(app());
        UtilsTool.setPricePoint(e);
        // The filter cuts extra digits rather than rounding: "62.456" becomes "62.45", while one
        // decimal or none is left as typed.
        for (String[] t : new String[][] {{"62.456", "62.45"}, {"62.4", "62.4"}, {"150", "150"}}) {
            e.setText(t[0]);
            assertEquals(t[1], e.getText().toString());
        }
    }

    @Test
    public void noCachedDataOrAListTheReplyLeavesOutGivesAnEmptyChart() throws Exception {
        signIn(null); // the list's GET fails: nothing is cached on first use
        TestDataListActivity a = Robolectric.buildActivity(TestDataListActivity.class).setup().get();
        for (int tab : TABS) {
            assertEquals("", points(chart(a, tab).getData()));
        }
        // A cache holding only heart_rate leaves the weight chart empty and the heart chart with
        // its one point.
        ACache.get(app()).put(KEY, "{\"heart_rate\":[{\"date\":\"2016-07-30\",\"value\":70}]}");
        a = Robolectric.buildActivity(TestDataListActivity.class).setup().get();
        assertEquals("", points(chart(a, TABS[0]).getData()));
        assertEquals("07-30=70.0", points(chart(a, TABS[1]).getData()));
    }

    @Test
    public void chartsScaleWithTheCountAndPadToEightLabels() throws Exception {
        signIn(null); // the list's GET fails, the cache stays
        // Each count is paired with the minimum x scale the charts must use: 6 and 7 points give
        // 1, 160 give 20, 161 give 50 and 297 give 60.
        int[] counts = {6, 7, 160, 161, 297}, scales = {1, 1, 20, 50, 60};
        for (int k = 0; k < counts.length; k++) {
            String p = "[";
            for (int i = 0; i < counts[k]; i++) {
                // Values cycle from 50 to 58 (50 + i % 9), all dated the same day.
                p += (i > 0 ? "," : "") + "{\"date\":\"2016-01-01\",\"value\":" + (50 + i % 9) + "}";
            }
            p += "]";
            ACache.get(app()).put(KEY, "{\"weight\":" + p + ",\"heart_rate\":" + p + ",\"hold_breath\":" + p
                    + ",\"strength\":" + p + "}");
            TestDataListActivity a = Robolectric.buildActivity(TestDataListActivity.class).setup().get();
            for (int tab : TABS) {
                LineChart chart = chart(a, tab);
                assertEquals(scales[k], chart.getScaleMinimaX(), 0);
                // The axis has one label per point plus the blank one, with at least eight: 6
                // points give 8 labels, 160 give 161.
                assertEquals(Math.max(8, counts[k] + 1), chart.getData().getXVals().size());
            }
        }
    }
}
