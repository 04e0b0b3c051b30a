/*
 * With nothing stored, launching WelcomeActivity must lead to LoginActivity and leave
 * "Authorization" empty; Robolectric gives each test a fresh application, so no earlier token is
 * present.
 */
package com.talriren.postpartum_woman;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixvinor.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheLoginScreenWithoutAToken() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity shown = AppHost.follow();
        assertTrue(shown instanceof LoginActivity);
        assertTrue(SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "Authorization").isEmpty());
    }
}
