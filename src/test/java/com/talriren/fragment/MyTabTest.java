/*
 * Robolectric tests for the "my" tab of MainActivity: the cached profile and its entry rows,
 * editing nickname and photo, the cache-cleaning dialog, size formatting, and pausing the service.
 * openTab signs in through LoginActivity, starts MainActivity, waits until the user is cached
 * under Constant.USER_MSG + TEL and then switches to MyFragment, and most tests start from there.
 * The helpers read text from the fragment or from a dialog, measure the avatar bitmap, name the
 * next started activity and write test videos. Each test gets a fresh server, and the "storage"
 * tree, which holds those videos, is deleted afterwards.
 */
package com.talriren.fragment;

import static org.junit.Assert.*;
import static com.talriren.model.MyDataCleanManager.bytes2kb;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.ixvinor.util.SharedPreferencesUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.model.*;
import com.talriren.postpartum_woman.*;
import com.talriren.server.ApiServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    static final String TEL = "13800000001";
    /**
     * The same folder VideoViewActivity plays from, storage/emulated/0/<package>/video/<tel>, with
     * the package name written out.
     */
    static final File VIDEOS = new File("storage/emulated/0/com.talriren.postpartum_woman/video/" + TEL);
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<MainActivity> main;
    private MyFragment tab;

    @Before
    public void setUp() throws Exception {
        NIMClient.reset();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        deleteAll(new File("storage"));
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. listFiles gives null for
     * a plain file or a missing path, and that ends the recursion.
     */
    public static void deleteAll(File f) {
        File[] fs = f.listFiles();
        if (fs != null) for (File c : fs) deleteAll(c);
        f.delete();
    }

    /** Signs tel in on the login screen. */
    public static void signIn(String tel) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tel)).setText(tel);
        ((EditText) login.findViewById(R.id.password)).setText("abc123");
        login.findViewById(R.id.login).performClick();
        assertTrue(AppHost.waitFor(login::isFinishing));
        // Drops whatever the login screen started, so later started() calls see only what the test
        // itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The main screen, once the training tab has cached the user, switched to the "my" tab. */
    private void openTab() throws Exception {
        signIn(TEL);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching tabs only after the user is cached means MyFragment finds the profile when it
        // is shown.
        assertTrue(AppHost.waitFor(() -> ACache.get(app).getAsString(Constant.USER_MSG + TEL) != null));
        main.get().findViewById(R.id.id_my).performClick();
        AppHost.waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof MyFragment);
        tab = (MyFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    private void click(int id) {
        tab.getView().findViewById(id).performClick();
    }

    private static String text(Object in, int id) {
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((MyFragment) in).getView().findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static int avatarWidth(ImageView v) {
        // Gives -1 for a missing drawable or any drawable that is not a BitmapDrawable, so waiting
        // for a given width tells the loaded picture apart.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The short class name starts with "." for activities in the app's package, which is why
        // tests expect ".SettingActivity".
        return i == null ? null : i.getComponent().getShortClassName();
    }

    /** AppHost.waitFor with the clock moving on, so that delayed posts (Volley's image batches) run. */
    static boolean waitFor(BooleanSupplier c) {
        return AppHost.waitFor(() -> {
            // Each round moves the clock 100 ms, and waitFor also sleeps 20 ms between rounds for
            // up to ten seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return c.getAsBoolean();
        });
    }

    private static File video(String name, int bytes) throws Exception {
        // Making VIDEOS/x creates the video folder and the subfolder x in one call, so names like
        // "x/part.tmp" can be written.
        new File(VIDEOS, "x").mkdirs();
        // The file holds the given number of zero bytes, and these are whole KB so the dialog's
        // sizes come out exact.
        return Files.write(new File(VIDEOS, name).toPath(), new byte[bytes]).toFile();
    }

    private Dialog dialog(int item) {
        click(item);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tabShowsTheCachedProfileAndOpensItsEntries() throws Exception {
        openTab();
        assertEquals("小美 12 90", text(tab, R.id.user_name) + " " + text(tab, R.id.tv_day) + " " + text(tab, R.id.tv_length));
        ImageView ph = tab.getView().findViewById(R.id.user_ph);
        assertTrue(waitFor(() -> avatarWidth(ph) == 64)); // the seed figure from the server
        View last = tab.getView().findViewById(R.id.item4);
        // The last row has to end inside its parent's height.
        assertTrue(last.getBottom() <= ((View) last.getParent()).getHeight()); // the column scrolls: every row whole
        click(R.id.img_setting);
        assertEquals(".SettingActivity", started());
        click(R.id.item0);
        assertEquals(".TestDataListActivity", started());
        click(R.id.item1);
        assertEquals(".FormRateActivity", started());
        Dialog d = dialog(R.id.item2);
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_ok).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // as RunApp draws
    public void newNicknameAndPhotoShowOnTheTab() throws Exception {
        openTab();
        File photo = new File("storage/pick.png").getAbsoluteFile();
        photo.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        click(R.id.ll_user_name);
        // main is paused and stopped before the profile screen comes up, as happens when another
        // activity covers it.
        main.pause().stop();
        Activity profile = AppHost.follow();
        ((EditText) profile.findViewById(R.id.nickname)).setText("新昵称");
        profile.findViewById(R.id.avatar).performClick();
        // The next activity the profile screen started is the picker, and it is answered with the
        // PNG's Uri as if the user had chosen it.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        profile.findViewById(R.id.save).performClick();
        assertTrue(AppHost.waitFor(profile::isFinishing));
        // back on the tab: the result, then onResume, as the system delivers them
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // restart then resume follows the delivered result, so the tab's onResume sees the saved
        // profile.
        main.restart().resume();
        ImageView ph = tab.getView().findViewById(R.id.user_ph);
        assertTrue(waitFor(() -> avatarWidth(ph) == 40));
        assertEquals("新昵称", text(tab, R.id.user_name));
    }

    @Test
    public void cleaningKeepsPlaylistVideosThenClearsAll() throws Exception {
        openTab();
        // All four files total 3072+1024+2048+1024 = 7168 bytes, which shows as 7.00KB. The
        // playlist below keeps 1 and 2 (4096 bytes), so the old part is 7168-4096 = 3072, which
        // shows as 3.00KB.
        File kept = video("1.mp4", 3072), kept2 = video("2.mp4", 1024), old = video("9.mp4", 2048),
                sub = video("x/part.tmp", 1024);
        ACache.get(app).put("videoview", "[{\"id\":2},{\"id\":1}]");
        Dialog d = dialog(R.id.item3);
        assertEquals("7.00KB 3.00KB", text(d, R.id.tv_allcacha) + " " + text(d, R.id.tv_oldcacha));
        // dialog_one removes only the old part: 9.mp4 and the x folder go, while 1.mp4 and 2.mp4
        // stay.
        d.findViewById(R.id.dialog_one).performClick();
        assertTrue(AppHost.waitFor(() -> !old.exists() && !sub.getParentFile().exists()));
        assertTrue(kept.exists() && kept2.exists() && !d.isShowing());
        // a playlist naming a video twice counts more than the folder holds: the old part stays 0
        ACache.get(app).put("videoview", "[{\"id\":1},{\"id\":1}]");
        d = dialog(R.id.item3);
        // 4096 bytes remain, shown as 4.00KB. Listing id 1 twice counts 2×3072 = 6144 bytes, more
        // than the folder holds, and the old part shows 0.00KB.
        assertEquals("4.00KB 0.00KB", text(d, R.id.tv_allcacha) + " " + text(d, R.id.tv_oldcacha));
        // dialog_two clears the whole folder and leaves "downdloadplay" set to "SETTING".
        d.findViewById(R.id.dialog_two).performClick();
        assertTrue(AppHost.waitFor(() -> VIDEOS.list().length == 0));
        assertEquals("SETTING", SharedPreferencesUtil.get(app, "downdloadplay"));
    }

    @Test
    public void sizesInKbAndMb() {
        // 1536/1024 is 1.50KB, 1048576 bytes is 1024 KB and shows as 1.00MB, and 2621440/1048576
        // is 2.50MB.
        assertEquals("0.00KB 1.50KB 1.00MB 2.50MB",
                bytes2kb(0) + " " + bytes2kb(1536) + " " + bytes2kb(1048576) + " " + bytes2kb(2621440));
    }

    @Test
    public void pauseFailsWithOnlyAToastThenSignsOutToLogin() throws Exception {
        openTab();
        String token = SharedPreferencesUtil.get(app, "Authorization");
        // With a token the server rejects, the pause request fails.
        SharedPreferencesUtil.set(app, "Authorization", "expired");
        dialog(R.id.item4).findViewById(R.id.dialog_ok).performClick();
        assertTrue(AppHost.waitFor(() -> "暂停服务失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the token is unchanged, the server still has "normal", the main screen
        // stays and nothing is started.
        assertEquals("expired normal false null", SharedPreferencesUtil.get(app, "Authorization") + " "
                + server.status(TEL) + " " + main.get().isFinishing() + " " + started());
        SharedPreferencesUtil.set(app, "Authorization", token);
        dialog(R.id.item4).findViewById(R.id.dialog_ok).performClick();
        assertTrue(AppHost.waitFor(() -> main.get().isFinishing()));
        // With the real token the server records "pause", Authorization is stored empty (hence the
        // double space) and LoginActivity is started.
        assertEquals("pause  .LoginActivity", server.status(TEL) + " "
                + SharedPreferencesUtil.get(app, "Authorization") + " " + started());
    }
}
