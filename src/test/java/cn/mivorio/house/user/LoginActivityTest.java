/*
 * Tests the login screen. It covers a successful login that saves the token, mobile and owner,
 * binds the push account and routes by the user's flag. It also covers field validation, a
 * rejection from the server and a missing phone-state permission. login is shared with other test
 * classes, which call it to run the same form steps. The tests check preferences and started
 * Intents to show whether a request went out.
 */
package cn.mivorio.house.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.mivorio.house.user.utils.MyStaticData;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /** Opens the login screen, types the mobile and password and taps login. */
    static LoginActivity login(String mobile, String password) {
        LoginActivity a = start(LoginActivity.class);
        ((EditText) a.findViewById(R.id.login_username)).setText(mobile);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        return a;
    }

    static String startedClass(Activity a) {
        // Takes the next started Intent from the activity and returns its target class name.
        return nextStarted(a).getComponent().getClassName();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE);
    }

    private static String boundAccount() throws Exception {
        CloudPushService push = PushServiceFactory.getCloudPushService();
        // Reads the push service's private account field by reflection to see which account is
        // bound.
        Field account = push.getClass().getDeclaredField("account");
        account.setAccessible(true);
        return (String) account.get(push);
    }

    @Test
    public void knownUserLogsInSavesTokenBindsPushAndRoutesByFlag() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Unbinds first, so the account asserted below can only come from this login.
        PushServiceFactory.getCloudPushService().unbindAccount();
        LoginActivity a = login("13800000003", "123456"); // flag 2
        assertEquals(MainActivity.class.getName(), startedClass(a));
        assertTrue(a.isFinishing());
        String token = prefs().getString("access_token", "");
        assertFalse(token.isEmpty());
        assertEquals(token, MyStaticData.access_token);
        assertEquals("13800000003", prefs().getString("user_mobile", ""));
        assertEquals("13800000003", boundAccount());

        // Flag 0 goes straight to main and stores owner 2, with the landlord name and masked
        // mobile.
        assertEquals(MainActivity.class.getName(), startedClass(login("13800000004", "123456"))); // flag 0
        assertEquals("2", prefs().getString("owner_id", ""));
        assertEquals("林房东    139****0002", prefs().getString("owner_name", ""));
        assertEquals(LandlordSelectActivity.class.getName(), startedClass(login("13800000002", "123456"))); // flag 1, no owner
    }

    @Test
    public void fieldChecksStopWithTheirToastAndSendNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each case holds mobile, password and expected toast: empty mobile, ten digits, empty
        // password and a five-character password.
        String[][] cases = {{"", "123456", "请输入手机号码"}, {"1380000000", "123456", "请输入正确的手机号码。"},
                {"13800000001", "", "请输入密码"}, {"13800000001", "12345", "请输入正确的密码格式。密码不少于6位。"}};
        for (String[] c : cases) {
            LoginActivity a = login(c[0], c[1]);
            // Lets the click's work finish before the toast is read.
            settle();
            assertEquals(c[2], latestToast());
            // No started activity shows the form never left the screen.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void wrongPasswordShowsTheStandInsMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity a = login("13800000001", "654321");
        // The toast carries the server's error reply, so the test waits for it.
        waitFor("the stand-in's message", () -> "手机号或密码错误".equals(latestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", prefs().getString("access_token", ""));
    }

    @Test
    public void withoutPhoneStatePermissionItIsRequestedAndNothingSent() {
        // No permission is granted here, so the tap asks for READ_PHONE_STATE first.
        LoginActivity a = login("13800000001", "123456");
        settle();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action, and
        // nothing is started after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", prefs().getString("access_token", ""));
    }
}
