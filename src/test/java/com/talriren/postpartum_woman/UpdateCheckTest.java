/*
 * Robolectric tests that sign in through LoginActivity, then start MainActivity with the server
 * set to a version number and, optionally, a PackageInfo registered for the download path, and
 * check the update dialog, the install intent and the apk file that result. setUp gives the
 * installed package the OURS signature, so each archive is judged against it. Each update case
 * waits through AppHost.waitFor for a LoadingDialog to appear and then close. tearDown restores
 * the shared cache expiry, stops the server and removes the apk.
 */
package com.talriren.postpartum_woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.model.LoadingDialog;
import com.talriren.server.ApiServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** MainActivity's update check against the stand-in's version JSON (installed versionCode 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Signature put on the installed package in setUp; an archive carrying it counts as signed
     * like this app.
     */
    private static final Signature OURS = new Signature(new byte[]{1, 2, 3});
    private ApiServer server;
    private Application app;
    private final File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");

    @Before
    public void setUp() throws Exception {
        NIMClient.reset();
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // each MainActivity reads the version JSON anew, not xUtils' cached GET reply
        new HttpUtils().configDefaultHttpCacheExpiry(0);
        // Without this the installed package would have no signature for the archive check to
        // compare against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{OURS};
        // signed in on the login screen (its token kept as LoginActivity keeps it)
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tel)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("abc123");
        login.findViewById(R.id.login).performClick();
        // getNextStartedActivity also takes the login's started intent off the queue, so
        // installer() later sees only what MainActivity starts.
        assertTrue(AppHost.waitFor(() -> shadowOf(app).getNextStartedActivity() != null));
    }

    @After
    public void tearDown() {
        // The expiry is static in HttpUtils, so the 0 from setUp would otherwise carry over into
        // later tests.
        new HttpUtils().configDefaultHttpCacheExpiry(60 * 1000);
        server.stop();
        // Removes the downloaded apk, or the folder made at this path, as long as that folder is
        // empty.
        apk.delete();
    }

    /**
     * With no signatures passed, varargs gives an empty array rather than null, which is the
     * unsigned case.
     */
    private PackageInfo archive(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        return info;
    }

    /**
     * Gives the first LoadingDialog shown since the last ShadowDialog.reset, or null if none has
     * been shown.
     */
    private LoadingDialog updateDialog() {
        return (LoadingDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof LoadingDialog).findFirst().orElse(null);
    }

    /** Starts MainActivity with the server serving verNo and, unless null, the archive being info. */
    private void startMain(Integer verNo, PackageInfo info) {
        // Needed for the looping tests, so updateDialog sees only the dialog of this start.
        ShadowDialog.reset();
        server.setVerNo(verNo);
        if (info != null) {
            // getPackageArchiveInfo on this path then returns info; with null nothing is
            // registered for it.
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private Intent installer() {
        Intent started;
        // Takes started intents off the queue until a VIEW intent appears; any others are consumed
        // and skipped.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void higherVersionDownloadsTheApkAndInstallsThisAppsSignedArchive() {
        // 2 is above the installed versionCode, so the app downloads the apk and checks it.
        startMain(2, archive(app.getPackageName(), OURS));
        assertTrue(AppHost.waitFor(() -> updateDialog() != null));
        assertTrue(AppHost.waitFor(() -> !updateDialog().isShowing()));
        Intent install = installer(); // the installer, for the apk named from the url
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The same length as the served file shows the whole download was written to the apk path.
        assertEquals(new File("stubs/server/media/app.apk").length(), apk.length());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void anApkThatCannotBeWrittenClosesTheDialog() {
        // A folder at the apk path makes writing the download fail.
        apk.mkdirs(); // a folder where the apk goes
        startMain(2, null);
        assertTrue(AppHost.waitFor(() -> updateDialog() != null));
        assertTrue(AppHost.waitFor(() -> !updateDialog().isShowing()));
        assertNull(installer());
    }

    @Test
    public void equalOrLowerVersionOrAMissingFieldDoesNothing() {
        // 1 is equal to the installed version, 0 is lower, and null leaves the field out.
        for (Integer verNo : new Integer[]{1, 0, null}) {
            startMain(verNo, archive(app.getPackageName(), OURS));
            // The condition never holds, so this waits the whole 2000 to give the app time to act;
            // the result is ignored.
            AppHost.waitFor(() -> false, 2000);
            assertNull("verNo " + verNo, updateDialog());
            assertFalse(apk.exists());
        }
        assertNull(installer());
    }

    @Test
    public void archiveCheckDeletesAnUnparseableForeignUnsignedOrOtherwiseSignedApk() {
        // Each entry fails the check in a different way: nothing registered, another package, no
        // signatures, or a different signature.
        PackageInfo[] rejected = {
                null, // the stand-in's apk as it is: no package in it
                archive("com.example.other", OURS),
                archive(app.getPackageName()),
                archive(app.getPackageName(), new Signature(new byte[]{9}))};
        for (PackageInfo info : rejected) {
            startMain(2, info);
            assertTrue(AppHost.waitFor(() -> updateDialog() != null));
            assertTrue(AppHost.waitFor(() -> !updateDialog().isShowing()));
            // After the download, the check deletes each rejected apk.
            assertFalse(apk.exists());
        }
        assertNull(installer());
    }
}
