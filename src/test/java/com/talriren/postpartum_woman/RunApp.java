package com.talriren.postpartum_woman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.talriren.server.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the API stand-in, then WelcomeActivity as the launcher would. With
 * -Dtel=… -Dpassword=… it signs in on the login screen as a user would. It prints the screen
 * shown and saves it as target/screens/NAME.png. Run: mvn test -Dtest=RunApp [-Dtel=… -Dpassword=…]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        ApiServer server = AppHost.startServer();
        try {
            // setup() runs create, start and resume. WelcomeActivity then starts the next screen,
            // and follow() returns it.
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Activity shown = AppHost.follow();
            String tel = System.getProperty("tel");
            String password = System.getProperty("password");
            // Sign in only when the launch ends on the login screen and both properties are given.
            // Otherwise keep whatever screen Welcome led to.
            if (shown instanceof LoginActivity && tel != null && password != null) {
                ((EditText) shown.findViewById(R.id.tel)).setText(tel);
                ((EditText) shown.findViewById(R.id.password)).setText(password);
                shown.findViewById(R.id.login).performClick();
                // A successful login goes back through WelcomeActivity first. The second follow
                // gives the screen after it.
                AppHost.follow();
                shown = AppHost.follow();
            }
            // the screen's own requests come in, and the clock moves on for delayed posts (images)
            AppHost.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Never true, so the wait runs the full 3000 ms, moving the clock 100 ms on each
                // round.
                return false;
            }, 3000);
            System.out.println("Screen shown: " + shown.getClass().getSimpleName());
            System.out.println("Saved: " + AppHost.savePng(shown, shown.getClass().getSimpleName()));
        } finally {
            // Stop the server even when a step throws, so it does not outlive the test.
            server.stop();
        }
    }
}
