/*
 * Stand-in for the Android device: runs the app in Robolectric, started from the manifest's
 * launcher, against the backend stand-in, and prints each screen it reaches (the activity and the
 * texts it shows). With a mobile and a password as arguments it logs in on the login screen.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Unlike a real device, this runs the app inside Robolectric: main passes the login on through a
 * system property, starts the backend and points the app at it, then the test grants the
 * phone-state permission, sets a fixed device id and follows started activities for at most four
 * screens, printing each screen's visible texts and logging in once on LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /** Robolectric loads this class again in its sandbox, so main hands the login on as a property. */
    private String[] login = System.getProperty("host.login", "").split(" ", 2);

    public static void main(String[] args) throws Exception {
        System.setProperty("host.login", String.join(" ", args));
        BackendServer server = BackendServer.start(0);
        System.setProperty("mivorio.server", server.key());
        System.setProperty("mivorio.media", server.key().replace("/app/", "/media-bucket/"));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; intent != null && screens < 4; screens++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            waitForNetwork();
            System.out.println("== " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            if (login.length == 2 && activity.getClass().getSimpleName().equals("LoginActivity")) {
                login(activity);
            }
            intent = nextStarted(activity);
        }
    }

    private void login(Activity activity) {
        int id = activity.getResources().getIdentifier("login_username", "id", activity.getPackageName());
        ((EditText) activity.findViewById(id)).setText(login[0]);
        id = activity.getResources().getIdentifier("login_password", "id", activity.getPackageName());
        ((EditText) activity.findViewById(id)).setText(login[1]);
        id = activity.getResources().getIdentifier("login_button", "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        System.out.println("-- login as " + login[0]);
        login = new String[0];
    }

    /** The next screen the activity starts, waiting up to ten seconds for delays and replies. */
    private Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void waitForNetwork() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
