package com.talriren.postpartum_woman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonParser;
import com.ixvinor.util.SharedPreferencesUtil;
import com.talriren.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app in Robolectric as a device would: the API stand-in behind the proxy setting, the
 * main looper turned while replies come in, and each activity the app starts brought up in turn.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the API server stand-in and points the app's hosts at it. */
    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer();
        server.start();
        // HTTP clients that honour these properties send every request to the local server,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Signs tel in with the seed password and stores what LoginActivity stores: the token, tel,
     * POWER "true" and the refresh time "buon" (now). Returns the token.
     */
    public static String signIn(String tel) throws Exception {
        // Goes through the proxy as well, so startServer must have run first.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.USER_LOGIN).openConnection();
        c.setDoOutput(true);
        // tel is not URL-encoded, which holds only for plain digits.
        c.getOutputStream().write(("tel=" + tel + "&password=abc123").getBytes(StandardCharsets.UTF_8));
        String token = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("token").getAsString();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.set(app, "Authorization", token);
        SharedPreferencesUtil.set(app, "tel", tel);
        SharedPreferencesUtil.set(app, "POWER", "true");
        // Uses UTC: "2016-08-01T10:20:30.123Z" becomes "2016-08-01 10:20:30". Instant text is
        // always at least 20 characters, so substring(0, 19) fits.
        SharedPreferencesUtil.set(app, "buon", Instant.now().toString().replace('T', ' ').substring(0, 19));
        return token;
    }

    /** Turns the main looper until the condition holds; false when it did not within ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10000);
    }

    /** Turns the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs only the tasks already due on the main looper, where replies from background
            // threads are posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives background threads time to answer before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the app to start an activity and brings it up, as the system would. */
    public static Activity follow() throws ClassNotFoundException {
        if (!waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)) {
            // Null when nothing was started within ten seconds.
            return null;
        }
        // get, not peek, takes the intent off the queue, so the next follow sees the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The intent is passed on so that getIntent() and its extras reach the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the size is 0, and createBitmap refuses a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
