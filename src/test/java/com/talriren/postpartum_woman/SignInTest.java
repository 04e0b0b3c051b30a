/*
 * Tests sign-in and token handling: the login screen's input checks, where WelcomeActivity sends a
 * user given the stored token and the server's answer, token refresh through UtilsTool, being sent
 * to login by a KICKOUT status, and logging out from settings. Each test resets NIMClient and gets
 * its own ApiServer from AppHost, which is stopped afterwards. State lives in the preference keys
 * "Authorization", "tel", "POWER" and "buon" and in the ACache user entry. Tests set these up
 * directly and read them back to see what the app stored. signIn writes "buon" as well, so a test
 * can place a token on either side of the one-hour refresh threshold.
 */
package com.talriren.postpartum_woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvinor.util.SharedPreferencesUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.talriren.model.ACache;
import com.talriren.model.UtilsTool;
import com.talriren.server.ApiServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so toasts, dialogs, the main looper and started intents are all
 * inspected through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The phone number most tests sign in with; userStatusDecidesWhereWelcomeGoes uses other
     * numbers that the server answers differently.
     */
    private static final String TEL = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown, so no test reuses another test's server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Reset before every test, since tests such as kickedOffByAnotherDeviceGoesToLogin deliver
        // statuses through NIMClient.
        NIMClient.reset();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Callers compare the result with "" or call isEmpty on it, so an unset key is expected to
     * read as an empty string rather than null.
     */
    private String pref(String key) {
        return SharedPreferencesUtil.get(app, key);
    }

    /** A token from the server's login, stored as LoginActivity stores it, got minutesAgo. */
    private String signIn(String tel, int minutesAgo) throws Exception {
        String token = AppHost.signIn(tel);
        // "buon" holds the sign-in time in GMT, and UtilsTool.timer reads it to decide whether a
        // refresh is due; minutesAgo 120 puts it two hours back, past the hour.
        SharedPreferencesUtil.set(app, "buon", gmt(minutesAgo));
        return token;
    }

    private static String gmt(int minutesAgo) {
        // Uses the 24-hour clock in GMT; minutesAgo * 60000L is computed in long, so 61 minutes
        // subtracts 3,660,000 ms without int overflow.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
    }

    private Activity launch() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Returns the activity that WelcomeActivity leads to, as AppHost.follow yields it.
        return AppHost.follow();
    }

    @Test
    public void signsInOnTheLoginScreen() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        EditText tel = login.findViewById(R.id.tel);
        EditText password = login.findViewById(R.id.password);
        tel.setText(TEL);
        // With only the phone number filled in, the click shows the missing-input toast
        // synchronously, so no wait is needed.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The wrong-password toast depends on the server's reply, so it is polled for rather than
        // read at once.
        assertTrue(AppHost.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // A failed login keeps the login screen open and starts nothing.
        assertNull(shadowOf(app).peekNextStartedActivity());

        password.setText("abc123");
        login.findViewById(R.id.login).performClick();
        // A successful login goes back through WelcomeActivity, which has already stored the token
        // and phone number, and only then on to MainActivity.
        assertTrue(AppHost.follow() instanceof WelcomeActivity);
        assertFalse(pref("Authorization").isEmpty());
        assertEquals(TEL, pref("tel"));
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void returningWithAStoredTokenRefreshesItAndGoesOn() throws Exception {
        // The token is fresh ("buon" is now), yet launching still replaces it and leaves "POWER"
        // at "true".
        String old = signIn(TEL, 0);
        assertTrue(launch() instanceof MainActivity);
        assertEquals("true", pref("POWER"));
        assertNotEquals(old, pref("Authorization"));
    }

    @Test
    public void userStatusDecidesWhereWelcomeGoes() throws Exception {
        // Each pair is a phone number and the screen WelcomeActivity must end on. A LoginActivity
        // ending must also clear the token, and a MainActivity ending must keep it. c[0] labels
        // the failing case.
        String[][] cases = {{"13800000002", "MainActivity"}, {"13800000003", "LoginActivity"},
                {"13800000004", "LoginActivity"}};
        for (String[] c : cases) {
            signIn(c[0], 0);
            assertEquals(c[0], c[1], launch().getClass().getSimpleName());
            assertEquals(c[0], c[1].equals("LoginActivity"), pref("Authorization").isEmpty());
        }
    }

    @Test
    public void aFailedRefreshLeavesTheApp() throws Exception {
        SharedPreferencesUtil.set(app, "Authorization", "stale");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it and check it.
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The refused token sends the user to login with the task cleared, "POWER" set to "fail"
        // and the token emptied.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("fail", pref("POWER"));
        assertEquals("", pref("Authorization"));
    }

    @Test
    public void aTokenDueForRefreshIsRefreshedBeforeTheScreenLoads() throws Exception {
        // A token signed in 120 minutes ago is due, and opening MainActivity directly must still
        // refresh it.
        String old = signIn(TEL, 120);
        Robolectric.buildActivity(MainActivity.class).setup();
        ACache cache = ACache.get(app);
        // The user entry under USER_MSG + TEL appearing in ACache marks the screen as loaded; by
        // then the token has changed and timer reports nothing due.
        assertTrue(AppHost.waitFor(() -> cache.getAsString(Constant.USER_MSG + TEL) != null));
        assertNotEquals(old, pref("Authorization"));
        assertFalse(UtilsTool.timer(app));
    }

    @Test
    public void kickedOffByAnotherDeviceGoesToLogin() throws Exception {
        signIn(TEL, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        NIMClient.deliverStatus(StatusCode.NET_BROKEN);
        // The always-false condition just lets 300 ms pass, showing that NET_BROKEN starts no
        // activity.
        AppHost.waitFor(() -> false, 300);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // KICKOUT, unlike NET_BROKEN, must open LoginActivity, show the other-device toast and
        // clear the token.
        NIMClient.deliverStatus(StatusCode.KICKOUT);
        assertTrue(AppHost.follow() instanceof LoginActivity);
        assertEquals("另一台设备登录了您的账号", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("Authorization"));
    }

    @Test
    public void settingsShowAboutAndLogOut() throws Exception {
        signIn(TEL, 0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_my).performClick();
        // Idles the looper so the tab switch has taken effect before the settings button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.img_setting).performClick();
        Activity setting = AppHost.follow();
        // Keys that logging out must empty. The wait below makes sure two of them were filled
        // first, so the later emptiness check means something.
        String[] keys = {"Authorization", "TrainId", "user_nurse_image", "nurse_mininame", "user_image",
                "user_mininame"};
        assertTrue(AppHost.waitFor(() -> !pref("user_mininame").isEmpty() && !pref("TrainId").isEmpty()));

        setting.findViewById(R.id.set_item3).performClick();
        Activity about = AppHost.follow();
        assertEquals("产后塑形", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        setting.findViewById(R.id.set_item4).performClick();
        // Logging out goes through a confirmation dialog, and the login intent must carry exactly
        // NEW_TASK and CLEAR_TASK.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        for (String key : keys) {
            assertEquals(key, "", pref(key));
        }
        assertNull(ACache.get(app).getAsString(Constant.USER_MSG + TEL));
    }

    @Test
    public void timerIsDueAfterAnHourOrWhenUnreadable() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set away from GMT and restored in finally. This checks that timer
        // compares the GMT "buon" stamp correctly: 59 minutes is not due, 61 is, and an empty or
        // unparseable stamp counts as due.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            String[][] cases = {{gmt(0), "false"}, {gmt(59), "false"}, {gmt(61), "true"}, {"", "true"},
                    {"yesterday", "true"}};
            for (String[] c : cases) {
                SharedPreferencesUtil.set(app, "buon", c[0]);
                assertEquals(c[0], Boolean.parseBoolean(c[1]), UtilsTool.timer(app));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void refreshTriesThenStoresTheNewTokenOrFails() throws Exception {
        String old = signIn(TEL, 120);
        UtilsTool.refurbishObtain(app);
        // refurbishObtain sets "POWER" to "trying" before it returns, then to "true" with a new
        // token once the server answers.
        assertEquals("trying", pref("POWER"));
        assertTrue(AppHost.waitFor(() -> pref("POWER").equals("true")));
        assertNotEquals(old, pref("Authorization"));
        assertFalse(UtilsTool.timer(app));

        // Putting back the old, already replaced token makes the next refresh end in "fail".
        SharedPreferencesUtil.set(app, "Authorization", old);
        UtilsTool.refurbishObtain(app);
        assertTrue(AppHost.waitFor(() -> pref("POWER").equals("fail")));
    }
}
