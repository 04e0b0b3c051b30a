/*
 * Robolectric tests for PhysicalTestActivity's four-step body-test wizard, where each value is
 * entered on its own fragment and the last step posts them. Helpers sign in with AppHost.signIn,
 * find the view of the fragment on show, type into its number field and tap the step's button,
 * giving back any toast. The tests cover a full run that hands an AddListCache back through
 * ModelSingle, each step's accepted range, recreation, leaving while the token is refreshed, and
 * backing out of every step. setUp clears ModelSingle and starts a new server, so checkingCount
 * starts from the server's own records in every test.
 */
package com.talriren.postpartum_woman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.ixvinor.util.SharedPreferencesUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.entity.AddListCache;
import com.talriren.model.ModelSingle;
import com.talriren.server.ApiServer;

import java.time.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BodyTestTest {
    static final String TEL = "13800000001";
    /**
     * The button that moves each step on is start_test on the first step and next on the other
     * three, so BUTTONS[i] goes with the i-th value.
     */
    static final int[] BUTTONS = {R.id.start_test, R.id.next, R.id.next, R.id.next};
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        NIMClient.reset();
        ModelSingle.getInstance().clear();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as LoginActivity does; a null password stores a token the server does not know. */
    static void signIn(String password) throws Exception {
        AppHost.signIn(TEL);
        if (password == null) {
            SharedPreferencesUtil.set(app(), "Authorization", "none");
        }
    }

    static View shown(FragmentActivity a) {
        // Idling first lets pending fragment transactions commit before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The first fragment that is added and not hidden is taken as the step on screen.
            if (f != null && f.isAdded() && !f.isHidden()) {
                return f.getView();
            }
        }
        return null;
    }

    /** Types, taps; the toast shown or null. */
    static String enter(View step, String text, int button) {
        // Reset so a toast left from an earlier step is not taken as this step's.
        ShadowToast.reset();
        ((EditText) step.findViewById(R.id.number)).setText(text);
        step.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static void fill(FragmentActivity a, String... values) {
        // start leads from the intro view to the first step.
        shown(a).findViewById(R.id.start).performClick();
        for (int i = 0; i < values.length; i++) {
            String toast = enter(shown(a), values[i], BUTTONS[i]);
            // The first three steps must pass without a toast, while the fourth posts the values
            // and may show one.
            assertTrue(i == 3 || toast == null);
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void wizardPostsTheFourValuesAndHandsTheRecordBack() throws Exception {
        signIn("abc123");
        PhysicalTestActivity a = Robolectric.buildActivity(PhysicalTestActivity.class).setup().get();
        fill(a, "62.45", "75", "30", "20");
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        // "daytime" starting with today's UTC date is the sign that the post was handled.
        assertTrue(AppHost.waitFor(() -> SharedPreferencesUtil.get(a, "daytime").startsWith(today)));
        // The back test below finds 2 records after no posts, so one full run brings the count to
        // 3.
        assertEquals(3, server.checkingCount(TEL));
        View last = shown(a);
        assertEquals("62.45 75 30 20", text(last, R.id.item0) + " " + text(last, R.id.item1) + " "
                + text(last, R.id.item2) + " " + text(last, R.id.item3));
        last.findViewById(R.id.search).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        AddListCache r = (AddListCache) ModelSingle.getInstance().getModel();
        // The record handed back carries today's date and the four values as typed.
        assertEquals(today + " 62.45 75 30 20",
                r.getTime() + " " + r.getWeight() + " " + r.getHeart() + " " + r.getBreath() + " " + r.getPower());
    }

    @Test
    public void eachStepRefusesEmptyAndOutOfRangeValues() throws Exception {
        signIn("abc123");
        PhysicalTestActivity a = Robolectric.buildActivity(PhysicalTestActivity.class).setup().get();
        shown(a).findViewById(R.id.start).performClick();
        // below, above, not a number (or too long for one), then the two ends
        String[][] cases = {{"29.99", "150.01", "6x", "30", "150"}, {"29", "181", "99999999999", "30", "180"},
                {"-1", "301", "1.5", "0", "300"}, {"-1", "101", "1.5", "100", "0"}};
        for (int i = 0; i < 4; i++) {
            View step = shown(a);
            assertEquals("您还未填写数据", enter(step, "", BUTTONS[i]));
            for (int j = 0; j < 3; j++) {
                assertEquals("请填写正确的数据", enter(step, cases[i][j], BUTTONS[i]));
            }
            // A refused value leaves the same step on screen.
            assertSame(step, shown(a));
            for (int j = 3; j < 5; j++) {
                String toast = enter(step, cases[i][j], BUTTONS[i]);
                // the strength step posts the values: its second post the same day may be refused already
                assertTrue(toast == null || i == 3 && j == 4);
                PhysicalTestActivity.FragmentArguments v = a.getFragmentArguments();
                // getFragmentArguments keeps one accepted value per step, in value1 to value4, and
                // index i picks this step's value.
                assertEquals(cases[i][j], new String[] {v.value1, v.value2, v.value3, v.value4}[i]);
            }
            assertNotSame(step, shown(a));
        }
    }

    @Test
    public void aRecreatedWizardStartsOverWithOneStep() throws Exception {
        signIn("abc123");
        var c = Robolectric.buildActivity(PhysicalTestActivity.class).setup();
        // Only the first value is entered before the activity is recreated.
        fill(c.get(), "62.5");
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation exactly one step is visible, and the next fill starts again from the
        // intro's start button.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f != null && f.isAdded() && !f.isHidden()).count());
        fill(c.get(), "62.5", "75", "30", "20");
        // The count goes from 2 to 3, so the run cut short by recreation posted nothing.
        assertTrue(AppHost.waitFor(() -> server.checkingCount(TEL) == 3));
    }

    @Test
    public void aWizardLeftWhileTheTokenIsRefreshedStopsWaitingForIt() throws Exception {
        signIn("abc123");
        SharedPreferencesUtil.set(app(), "buon", "2000-01-01 00:00:00"); // the token is due for refresh
        var c = Robolectric.buildActivity(PhysicalTestActivity.class).setup();
        fill(c.get(), "62.5", "75", "30", "20");
        // The activity is destroyed before the refresh reply arrives.
        c.pause().stop().destroy();
        // the refresh comes in and the step's one-second re-check falls due with the step gone
        assertTrue(AppHost.waitFor(() -> SharedPreferencesUtil.get(app(), "POWER").equals("true")));
        // Turns the looper another 1.5 seconds so the one-second re-check comes due after the
        // activity is gone, and the test passes if nothing throws.
        AppHost.waitFor(() -> false, 1500);
    }

    @Test
    public void backOnAnyStepCancelsAndTheBackKeyOpensTheMainScreen() throws Exception {
        signIn("abc123");
        for (int step = 0; step < 5; step++) {
            PhysicalTestActivity a = Robolectric.buildActivity(PhysicalTestActivity.class).setup().get();
            if (step > 0) {
                // For step k the wizard is started and given k-1 values, so back is tapped on the
                // intro (k=0) and then on each of the four steps.
                fill(a, Arrays.copyOf(new String[] {"62.5", "75", "30"}, step - 1));
            }
            shown(a).findViewById(R.id.back).performClick();
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
        // No run reached the post, so the count is still the 2 found at the start.
        assertEquals(2, server.checkingCount(TEL));
        PhysicalTestActivity a = Robolectric.buildActivity(PhysicalTestActivity.class).setup().get();
        // A hardware back key finishes the wizard, and the next activity started is MainActivity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertTrue(AppHost.follow() instanceof MainActivity);
    }
}
