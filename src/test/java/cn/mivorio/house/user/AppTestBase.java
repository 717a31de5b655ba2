package cn.mivorio.house.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import backend.BackendServer;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyStaticData;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in Robolectric against one backend stand-in for the whole run (MyUrl reads its
 * address once), with the seed data and the app's static state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final BackendServer server;

    static {
        try {
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("mivorio.server", server.key());
        System.setProperty("mivorio.media", server.key().replace("/app/", "/media-bucket/"));
    }

    protected Application app;

    @Before
    public void resetAppAndServer() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        MyStaticData.istoLogin = true;
        MyStaticData.isVersionFrist = false;
        MyStaticData.isDowning = false;
        MyStaticData.push_task_id = "";
        MyStaticData.device_id = "";
        TaskDBManager.taskList.clear();
    }

    /** Seed user 13800000001 (landlord 1) logged in, as the app keeps it after a login. */
    protected void loggedIn() {
        app.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE).edit()
                .putString("access_token", "seed-token-1").putString("user_mobile", "13800000001")
                .putString("owner_id", "1").putString("owner_name", "陈房东    139****0001").commit();
        MyStaticData.access_token = "seed-token-1";
        MyStaticData.mobile = "13800000001";
        MyStaticData.owner_id = "1";
        MyStaticData.owner_name = "陈房东    139****0001";
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Runs the main looper until the condition holds, while replies arrive from the stand-in. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity that the given one starts, waiting for replies from the stand-in. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets pending requests finish and their replies run. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
