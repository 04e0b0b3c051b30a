/*
 * Tests the coach-plan page, its video download service, the player and the end screen under
 * Robolectric, against a local ApiServer started for each test. Each test starts signed in as TEL,
 * with TrainId "1" and an active Wi‑Fi network. Each test ends by stopping the server and deleting
 * the "storage" tree that downloads are written into. plan() opens the page and waits for the
 * server's plan and the cached "videoview" playlist. serve() then runs the DownWordService the
 * page asked for, while shown and flagged record every progress broadcast and every new
 * "downdloadplay" value as strings the tests compare.
 */
package com.talriren.postpartum_woman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.listview.HorizontalListView;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.fragment.MyTabTest;
import com.talriren.entity.*;
import com.talriren.model.ACache;
import com.talriren.model.DownWordService;
import com.talriren.model.ModelSingle;
import com.talriren.server.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * The Config puts the SentIntents shadow on every context in every test of the class, so each
 * broadcast the page or the service sends goes through its copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoachPlanTest.SentIntents.class)
public class CoachPlanTest {
    /** A device copies a broadcast when sent; Robolectric keeps the object, which DownWordService reuses. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class SentIntents extends ShadowContextImpl {
        /**
         * Hands the base shadow a new Intent built from the sent one, so what a receiver reads is
         * fixed when the broadcast is sent; without it, the percent values in shown could all read
         * whatever the sender last wrote.
         */
        @Implementation
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(new Intent(intent));
        }
    }

    /**
     * TEL is both the signed-in phone number and the last directory of DIR, where the download
     * tests expect each video as <id>.mp4; the relative path sits under "storage", which down()
     * deletes.
     */
    static final String TEL = "13800000001";
    static final File DIR = new File("storage/emulated/0/com.talriren.postpartum_woman/video/" + TEL);
    ApiServer server;
    Application app;
    /**
     * shown gets one "percent button-text" entry per MSG_SERVICE broadcast, e.g. "20% 正在下载：20%";
     * flagged gets each new value written to "downdloadplay".
     */
    List<String> shown = new ArrayList<>();
    List<String> flagged = new ArrayList<>();
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly, so a
     * listener created inline in serve() could be collected before the service writes its flags.
     */
    SharedPreferences.OnSharedPreferenceChangeListener flags = (p, k) -> {
        if (k.equals("downdloadplay")) flagged.add(p.getString(k, ""));
    };

    @Before
    public void up() throws Exception {
        NIMClient.reset();
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        AppHost.signIn(TEL);
        set("TrainId", "1");
        // Wi‑Fi is the default so a download starts without asking; tests switch to TYPE_MOBILE to
        // get the confirmation dialog, or call net(-1) to have no network at all.
        net(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void down() {
        server.stop();
        // Removes the downloaded videos so that files from one test never count as already present
        // in the next.
        MyTabTest.deleteAll(new File("storage"));
    }

    void set(String key, String value) {
        SharedPreferencesUtil.set(app, key, value);
    }

    /**
     * A negative type clears the active network, so the page sees no connection; any other type
     * installs a connected NetworkInfo of that type.
     */
    void net(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    /**
     * Waits for both the cached playlist and the server's plan name, so a later click on video_btn
     * finds the file list in the cache rather than racing the load.
     */
    CoachPlanActivity plan() {
        CoachPlanActivity a = Robolectric.buildActivity(CoachPlanActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> ACache.get(app).getAsString("videoview") != null
                && text(a, R.id.plan_name).equals("盆底肌唤醒训练")));
        return a;
    }

    /**
     * Joins the texts with single spaces; substring(1) drops the leading space, so ids must not be
     * empty, since substring(1) on "" throws.
     */
    static String text(Activity a, int... ids) {
        String s = "";
        for (int id : ids) s += " " + ((TextView) a.findViewById(id)).getText();
        return s.substring(1);
    }

    /**
     * One character per view: "v" for VISIBLE and "-" for INVISIBLE or GONE, e.g. "-v--" when only
     * the second of four is visible.
     */
    static String vis(Activity a, int... ids) {
        String s = "";
        for (int id : ids) s += a.findViewById(id).getVisibility() == View.VISIBLE ? "v" : "-";
        return s;
    }

    /** Records the page's broadcasts and flags, then brings up the service it started as the system would. */
    void serve(CoachPlanActivity a) {
        // The listener and the receiver are both registered before the service runs, so neither
        // the first broadcast nor the first flag write is missed.
        app.getSharedPreferences("postpartum_woman", 0).registerOnSharedPreferenceChangeListener(flags);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Reads video_btn while the broadcast is handled, pairing each percent with the
                // button text at that moment.
                shown.add(i.getStringExtra("percent") + " " + text(a, R.id.video_btn));
            }
        }, new IntentFilter(CoachPlanActivity.MSG_SERVICE));
        // getNextStartedService takes the intent off the queue, so each serve() needs a fresh
        // start by the page; the assert checks that the started service is DownWordService before
        // Robolectric creates it and delivers one start command.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(DownWordService.class.getName(), i.getComponent().getClassName());
        Robolectric.buildService(DownWordService.class, i).create().startCommand(0, 1);
    }

    /**
     * i counts laid-out children, not adapter positions; a down event at 0 ms and an up event at
     * 50 ms on the child's centre make a short tap rather than a scroll.
     */
    static void tap(HorizontalListView list, int i) {
        View c = list.getChildAt(i);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsCachedPlanThenTheServersAndCachesThePlaylist() {
        // Only create() runs before the first asserts, so the cached plan is what shows: its
        // length of 600 appears as a plan_time of 10, and only the warm-up section is visible
        // because main and stretch are empty.
        ACache.get(app).put(Constant.USER_VIDEO_PLAN + TEL, "{\"name\":\"缓存计划\",\"backgroud\":\"\",\"length\":600,"
                + "\"warm\":[{\"type\":\"common\",\"name\":\"休息60秒\"}],\"main\":[],\"stretch\":[]}");
        var c = Robolectric.buildActivity(CoachPlanActivity.class).create();
        CoachPlanActivity a = c.get();
        int[] parts = {R.id.plan_coach, R.id.warm_layout, R.id.main_layout, R.id.stretch_layout};
        assertEquals("缓存计划 10", text(a, R.id.plan_name, R.id.plan_time));
        assertEquals("-v--", vis(a, parts));
        // Finishing the lifecycle starts the server load, which replaces the cached name, time and
        // sections with the server's plan.
        c.start().postCreate(null).resume().visible();
        assertTrue(AppHost.waitFor(() -> ACache.get(app).getAsString("videoview") != null
                && text(a, R.id.plan_name).equals("盆底肌唤醒训练")));
        assertEquals("李教练 20 5 3 20 (共3个) (共3个) (共1个) 每天一次，动作放慢，注意呼吸配合。", text(a, R.id.coach_name,
                R.id.plan_time, R.id.plan_num, R.id.textView6, R.id.textView4, R.id.warm_sum, R.id.main_sum,
                R.id.stretch_sum, R.id.some));
        assertEquals("-vvv", vis(a, parts));
        HorizontalListView main = a.findViewById(R.id.list_plan_main);
        assertEquals(3, main.getAdapter().getCount());
        // Row 1 of the main list is a rest item: its exercise block is GONE and the rest image is
        // set. The next line hands that same view back for row 0 to check that visibility is reset
        // when a view is reused.
        View rest = main.getAdapter().getView(1, null, main);
        assertEquals(View.GONE, rest.findViewById(R.id.main).getVisibility());
        assertNotNull(((ImageView) rest.findViewById(R.id.rest)).getDrawable());
        // the rest row's view taken again for an exercise shows its name
        assertEquals(View.VISIBLE, main.getAdapter().getView(0, rest, main).findViewById(R.id.name).getVisibility());
    }

    @Test
    public void aPageBroughtBackKeepsOneReceiverAndLetsItGoWhenClosed() {
        var c = Robolectric.buildActivity(CoachPlanActivity.class).setup();
        // Two restart cycles must not add receivers: the count stays at one, and destroy removes
        // it.
        c.pause().stop().restart().resume().pause().stop().restart().resume();
        assertEquals(1, receivers());
        c.pause().stop().destroy();
        assertEquals(0, receivers());
    }

    int receivers() {
        // Counts every registered receiver whose filter has the MSG_SERVICE action.
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(CoachPlanActivity.MSG_SERVICE)).count();
    }

    @Test
    public void closesWithAToastWithoutAPlan() {
        set("TrainId", "");
        Activity a = Robolectric.buildActivity(CoachPlanActivity.class).setup().get();
        assertEquals("当前还未定制计划", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void previewPlaysInTheOverlayAndStopsOnTap() {
        CoachPlanActivity a = plan();
        HorizontalListView warm = a.findViewById(R.id.list_plan_warm);
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoview));
        // Waits until all three warm-up rows are laid out, since tap() reads children that exist
        // only after layout; its result is not asserted.
        AppHost.waitFor(() -> warm.getChildCount() == 3);
        // Tapping the second warm-up row leaves the overlay hidden, while the first row opens it
        // with that exercise's name and starts streaming from HOST.
        tap(warm, 1);
        assertEquals("-", vis(a, R.id.layout_view));
        tap(warm, 0);
        assertEquals("v", vis(a, R.id.layout_view));
        assertEquals("颈部放松", text(a, R.id.action_name));
        assertEquals(Constant.HOST + "videos/warm_neck.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Tapping the overlay hides it and stops the video.
        a.findViewById(R.id.layout_view).performClick();
        assertEquals("-", vis(a, R.id.layout_view));
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        tap(warm, 2);
        // A playback error on the third row's video hides the overlay and leaves a dialog that has
        // a dialog_ok button.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals("-", vis(a, R.id.layout_view));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
    }

    String started() {
        // Takes the next started activity off the queue and returns its short name, e.g.
        // ".VideoViewActivity", or null if none was started.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    @Test
    public void downloadsOnMobileDataAfterAskingThenPlays() throws Exception {
        net(ConnectivityManager.TYPE_MOBILE);
        CoachPlanActivity a = plan();
        a.findViewById(R.id.video_btn).performClick();
        // On mobile data the click only asks: no service starts until the dialog's OK is pressed.
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        serve(a);
        // Five files give five broadcasts, 20% apiece (1/5 each); the last one turns the button
        // text into "Go! Now!".
        assertTrue(AppHost.waitFor(() -> shown.size() == 5));
        assertEquals("[20% 正在下载：20%, 40% 正在下载：40%, 60% 正在下载：60%, 80% 正在下载：80%, 100% Go! Now!]",
                shown.toString());
        assertEquals("[DOING, FINISH]", flagged.toString());
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.download_pb)).getProgress());
        assertEquals(".VideoViewActivity", started());
        for (String id : new String[]{"warm_neck", "warm_shoulder", "main_pelvic", "main_bridge", "stretch_back"})
            assertEquals(media(id).length(), new File(DIR, id + ".mp4").length());
        net(-1);
        // With no network but all files present, the click plays directly and starts no download.
        a.findViewById(R.id.video_btn).performClick();
        assertEquals(".VideoViewActivity", started());
        assertNull(shadowOf(app).peekNextStartedService());
        // the files gone meanwhile: no playback, but the no-network dialog
        MyTabTest.deleteAll(DIR);
        a.findViewById(R.id.video_btn).performClick();
        // With the files deleted and no network, nothing plays, and the dialog that follows is the
        // no-network one.
        assertNull(started());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
    }

    @Test
    public void aFailedDownloadSaysSo() {
        CoachPlanActivity a = plan();
        // Stopping the server before the click makes every request fail, so the button shows the
        // failure text and the flag ends at "ERROR" with no playback.
        server.stop();
        a.findViewById(R.id.video_btn).performClick();
        serve(a);
        assertTrue(AppHost.waitFor(() -> text(a, R.id.video_btn).equals("下载失败")));
        assertEquals("ERROR", SharedPreferencesUtil.get(app, "downdloadplay"));
        assertNull(started());
        // pressed again in the same screen: the service is handed each missing file once
        a.findViewById(R.id.video_btn).performClick();
        List<String> names = new ArrayList<>();
        // Reads the download list that the second press handed to the service through ModelSingle:
        // the five names appear once each, in playlist order, with nothing left over from the
        // failed attempt.
        for (PlansDown d : ((PlansExample) ModelSingle.getInstance().getModel()).getPlansDowns()) names.add(d.getName());
        assertEquals("[warm_neck.mp4, warm_shoulder.mp4, main_pelvic.mp4, main_bridge.mp4, stretch_back.mp4]",
                names.toString());
    }

    @Test
    public void aFileTheServerDoesNotHaveFailsTheDownloadToo() {
        CoachPlanActivity a = plan();
        // Swaps in a one-item playlist whose video the server does not have, so the only request
        // fails.
        ACache.get(app).put("videoview", "[{\"id\":\"gone\",\"url\":\"" + Constant.HOST + "videos/gone.mp4\",\"size\":9}]");
        a.findViewById(R.id.video_btn).performClick();
        serve(a);
        assertTrue(AppHost.waitFor(() -> text(a, R.id.video_btn).equals("下载失败")));
        assertEquals("ERROR", SharedPreferencesUtil.get(app, "downdloadplay"));
    }

    static File media(String id) {
        // The stub file the server serves for this id, whose length the tests use as the expected
        // size.
        return new File("stubs/server/media/" + id + ".mp4");
    }

    static String item(String id) {
        // Builds one playlist entry whose size equals the stub file's length, so a complete
        // download passes the size check.
        return "{\"id\":\"" + id + "\",\"url\":\"" + Constant.HOST + "videos/" + id + ".mp4\",\"size\":"
                + media(id).length() + "}";
    }

    @Test
    public void noNetworkDialogWrongSizeFilesAndDuplicateIds() throws Exception {
        CoachPlanActivity a = plan();
        // warm_neck is listed twice; warm_shoulder is already saved at the right size, and
        // warm_neck is saved at 3 bytes, the wrong size.
        ACache.get(app).put("videoview", "[" + item("warm_neck") + "," + item("warm_shoulder") + ","
                + item("main_pelvic") + "," + item("warm_neck") + "]");
        DIR.mkdirs();
        Files.copy(media("warm_shoulder").toPath(), new File(DIR, "warm_shoulder.mp4").toPath());
        File neck = new File(DIR, "warm_neck.mp4");
        Files.write(neck.toPath(), new byte[3]);
        net(-1);
        set("downdloadplay", "DOING");
        // With no network and the flag at "DOING", the click shows a dialog with no dialog_cancel,
        // starts no service and leaves the short file in place.
        a.findViewById(R.id.video_btn).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(neck.exists());
        set("downdloadplay", "ERROR");
        // With the flag at "ERROR", the same offline click deletes the wrong-size file.
        a.findViewById(R.id.video_btn).performClick();
        assertFalse(neck.exists());
        net(ConnectivityManager.TYPE_WIFI);
        a.findViewById(R.id.video_btn).performClick();
        serve(a);
        // Two files are left to fetch, warm_neck (counted once despite the duplicate) and
        // main_pelvic, so the progress steps are 50% and 100%, and warm_neck ends at the stub's
        // 2048 bytes.
        assertTrue(AppHost.waitFor(() -> shown.size() == 2));
        assertEquals("[50% 正在下载：50%, 100% Go! Now!]", shown.toString());
        assertEquals(2048, neck.length());
    }

    @Test
    public void playsTheFilesInPlaylistOrderThenTheEndScreen() {
        // main_core comes twice and warm_neck once; the player plays main_core, then warm_neck,
        // and then opens the end screen, so the repeated id plays only once.
        ACache.get(app).put("videoview", "[" + item("main_core") + "," + item("warm_neck") + "," + item("main_core") + "]");
        VideoViewActivity v = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) v.findViewById(R.id.videoview));
        assertEquals(new File(DIR, "main_core.mp4").getAbsolutePath(), video.getVideoPath());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(new File(DIR, "warm_neck.mp4").getAbsolutePath(), video.getVideoPath());
        assertNull(started());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(".PlanEndActivity", started());
        assertTrue(v.isFinishing());
    }

    static String lit(Activity e) {
        String s = "";
        for (int id : new int[]{R.id.tv_easy, R.id.tv_kind, R.id.tv_hard})
            s += ((TextView) e.findViewById(id)).getCurrentTextColor() == Color.rgb(241, 80, 132) ? "x" : "-";
        return s;
    }

    @Test
    public void endScreenShowsProgressAndOneChoiceThenPostsTheSession() {
        plan();
        PlanEndActivity e = Robolectric.buildActivity(PlanEndActivity.class).setup().get();
        // The end screen shows the plan name, the count 4 and the total 20, with the middle
        // difficulty chosen at first; left then picks the first and right the third.
        assertEquals("盆底肌唤醒训练 4 20", text(e, R.id.jihua, R.id.num, R.id.sum));
        assertEquals("-x-", lit(e));
        e.findViewById(R.id.left).performClick();
        assertEquals("x--", lit(e));
        e.findViewById(R.id.right).performClick();
        assertEquals("--x", lit(e));
        e.findViewById(R.id.back).performClick();
        assertTrue(AppHost.waitFor(() -> e.isFinishing()));
        // Back posts the session: the server then has 4 completions and the difficulty "hard" for
        // TEL's plan 1.
        assertEquals(4, server.complete(TEL, 1));
        assertEquals("hard", server.difficulty(TEL, 1));
    }

    @Test
    public void backFromThePlanReturnsTheShownCountToTheCard() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main card shows the server's count of 3 before any session is posted.
        assertTrue(AppHost.waitFor(() -> text(main, R.id.textView6).equals("3")));
        PlanEndActivity e = Robolectric.buildActivity(PlanEndActivity.class).setup().get();
        e.findViewById(R.id.back).performClick();
        assertTrue(AppHost.waitFor(() -> server.complete(TEL, 1) == 4));
        main.findViewById(R.id.btn_data).performClick();
        // The request intent is kept so that the result can be handed back to MainActivity once
        // the opened screen finishes.
        Intent sent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity a = AppHost.follow();
        assertTrue(AppHost.waitFor(() -> text(a, R.id.textView6).equals("4")));
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        // Delivering the result is what lets the card read 4 without another load of the main
        // page.
        shadowOf(main).receiveResult(sent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("4", text(main, R.id.textView6));
    }
}
