/*
 * Checks the splash screen's delay: with no saved login it opens the login screen after two
 * seconds, and with one it opens the main screen. Leaving before the delay ends opens nothing. The
 * main looper is advanced by hand, 1900 ms and then 200 ms more, to bracket the two-second mark.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTestBase {

    @Test
    public void opensLoginWithoutTokenAfterTwoSeconds() {
        StartActivity activity = start(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingWithinTwoSecondsOpensNothing() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // The screen is destroyed before any looper time passes, and idling 2100 ms afterwards
        // must start nothing, so the delayed start is dropped along with the screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void opensMainWithSavedToken() {
        loggedIn();
        StartActivity activity = start(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
