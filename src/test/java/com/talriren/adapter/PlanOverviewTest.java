/*
 * Robolectric tests for the plan-stage overview, covering FormRateActivity's list as served by the
 * ApiServer, FormTitleAdapter's rows for each stage status and their expansion, and
 * FormContentAdapter's training and diet rows. Each test resets NIMClient and starts a server in
 * setUp, and tearDown stops it and deletes the "storage" tree. The static helpers read a view's
 * text, its visibility and the resource a drawable was made from. stages lets Gson read
 * single-quoted JSON into PlanForm lists, so the adapters can be fed directly.
 */
package com.talriren.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.entity.PlanForm;
import com.talriren.fragment.MyTabTest;
import com.talriren.postpartum_woman.*;
import com.talriren.server.ApiServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanOverviewTest {
    /**
     * Two plans: a current training plan at 3 of 20 and a diet plan at 5 of 30. The branch test
     * splices them into every stage, and the content test feeds them to FormContentAdapter.
     */
    static final String PLANS = "[{'type':'training','is_cur':true,'name':'T','complete':3,'total':20},"
            + "{'type':'diet','name':'D','complete':5,'total':30}]";
    private ApiServer server;
    /**
     * A bare Activity, used only as the Context for adapters built outside any screen.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        NIMClient.reset();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        MyTabTest.deleteAll(new File("storage"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int image(View row, int id) {
        // getCreatedFromResId gives the drawable resource the image came from, so the tests
        // compare R.drawable ids rather than pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static List<PlanForm> stages(String json) {
        return new Gson().fromJson(json, new TypeToken<List<PlanForm>>() {}.getType());
    }

    @Test
    public void overviewListsStagesExpandsAndOpensAPlan() throws Exception {
        // Signs in through the login screen first, so the stage list is fetched as a signed-in
        // user.
        MyTabTest.signIn("13800000001");
        ListView list = Robolectric.buildActivity(FormRateActivity.class).setup().get().findViewById(R.id.list);
        // Waits up to ten seconds for three stage rows to be laid out.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 3));
        View row = list.getChildAt(0);
        assertEquals("第1阶段", text(row, R.id.position));
        // Two runs of ten digits or dashes around "至", which is the shape of a yyyy-MM-dd to
        // yyyy-MM-dd range without fixing the actual dates.
        assertTrue(text(row, R.id.time).matches("[-\\d]{10}至[-\\d]{10}"));
        assertEquals("唤醒盆底肌，恢复基础体能。", text(row, R.id.actions_text));
        assertEquals(R.drawable.playing, image(row, R.id.background));
        row.findViewById(R.id.btn_layout).performClick();
        // After each wait, child 0 is read again instead of reusing row, and the checks rest on
        // whatever view the list lays out after the click.
        AppHost.waitFor(() -> shown(list.getChildAt(0), R.id.layout_linear_list));
        View open = list.getChildAt(0);
        assertTrue(shown(open, R.id.model_item1) && shown(open, R.id.model_item2));
        assertEquals("光合体检：您已成功预约体检安排", text(open, R.id.describe_style));
        ((ListView) open.findViewById(R.id.actions_list)).performItemClick(null, 0, 0);
        // follow waits for the intent the item tap started and builds that activity with it.
        Activity item = AppHost.follow();
        assertEquals("盆底肌唤醒训练", ((TextView) item.findViewById(R.id.name)).getText());
        ListAdapter sessions = ((ListView) item.findViewById(R.id.list)).getAdapter();
        // Joined so one assert shows three values: 20 sessions in all, item 2 (the third session)
        // marked done, and item 3 (the fourth) not, which matches complete 3 of total 20.
        assertEquals("20 第3次  已完成 第4次", sessions.getCount() + " " + sessions.getItem(2) + " " + sessions.getItem(3));
        open.findViewById(R.id.btn_layout).performClick();
        AppHost.waitFor(() -> !shown(list.getChildAt(0), R.id.layout_linear_list));
        assertFalse(shown(list.getChildAt(0), R.id.model_item2));
    }

    @Test
    public void stageStatusAndExaminationBranches() {
        // Each case gives the stage status, the examination status and the text expected after the
        // "光合体检：" prefix.
        String[][] cases = {{"prepared", "report", "您已收到体检报告"}, {"current", "complete", "体检已完成，正在生成报告"},
                {"finished", "not_ready", "您尚未预约本阶段体检"}};
        String json = "[";
        for (String[] c : cases) {
            // Every piece ends with a comma, so the fourth stage appended below closes the array.
            // That stage has no examination and no plans.
            json += "{'status':'" + c[0] + "','examination':{'status':'" + c[1] + "'},'description':{},'plans':" + PLANS + "},";
        }
        FormTitleAdapter adapter = new FormTitleAdapter(host, stages(json + "{'status':'current','description':{},'plans':[]}]"));
        ListView parent = new ListView(host);
        // Expected images follow the case order: prepared gives nostart, current gives playing,
        // and finished gives done.
        int[] images = {R.drawable.nostart, R.drawable.playing, R.drawable.done};
        // expanded: the plans list past "prepared", the extra part for "current" only
        String[] expanded = {"false false", "true true", "true false"};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(images[i], image(row, R.id.background));
            assertEquals("光合体检：" + cases[i][2], text(row, R.id.describe_style));
            row.findViewById(R.id.btn_layout).performClick();
            // The row is built again after the click, so the expansion the test expects has to be
            // remembered by the adapter, not by the old view.
            row = adapter.getView(i, null, parent);
            assertTrue(shown(row, R.id.model_item2));
            assertEquals(expanded[i], shown(row, R.id.layout_linear_list) + " " + shown(row, R.id.model_item1));
            // (i + 1) % 3 wraps to row 0 when i is 2. Row 0 was opened in the first round, so this
            // checks that opening one row closes the row opened before it.
            assertFalse(shown(adapter.getView((i + 1) % 3, null, parent), R.id.model_item2));
        }
        // no examination reads as not booked
        assertEquals("光合体检：" + cases[2][2], text(adapter.getView(3, null, parent), R.id.describe_style));
    }

    @Test
    public void contentRowsForDietAndTraining() {
        // The single stage's two plans: position 0 is training and position 1 is diet.
        FormContentAdapter adapter = new FormContentAdapter(host, stages("[{'plans':" + PLANS + "}]").get(0).getPlans());
        // convertView and parent are both null, so the adapter has to inflate rows without a
        // parent.
        View training = adapter.getView(0, null, null), diet = adapter.getView(1, null, null);
        assertEquals(R.drawable.form_tarin_plans, image(training, R.id.avater));
        assertTrue(shown(training, R.id.train) && shown(training, R.id.tab));
        assertEquals("T 3 20", text(training, R.id.describe) + " " + text(training, R.id.now) + " " + text(training, R.id.all));
        assertEquals(R.drawable.form_diet_plans, image(diet, R.id.avater));
        // train and tab appear only for the training plan.
        assertFalse(shown(diet, R.id.train) || shown(diet, R.id.tab));
    }
}
