/*
 * Checks what happens when the server rejects a token: the app opens the login screen once however
 * many requests fail, finishes the main screen and unbinds the push account. The token is replaced
 * with one the server never issued, so every endpoint that needs a login answers with code -1.
 */
package cn.mivorio.house.user;

import android.content.Intent;

import cn.mivorio.house.user.utils.MyStaticData;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionExpiryTest extends AppTestBase {

    /** The account the push stand-in holds bound (it keeps it in a private field). */
    static Object pushAccount() throws Exception {
        // Reads the private account field by reflection; getDeclaredField throws if the service's
        // class declares no such field, which fails the test.
        CloudPushService service = PushServiceFactory.getCloudPushService();
        Field account = service.getClass().getDeclaredField("account");
        account.setAccessible(true);
        return account.get(service);
    }

    @Test
    public void anUnknownTokenOpensLoginOnceHoweverManyRequestsFail() throws Exception {
        loggedIn();
        MyStaticData.access_token = "token-the-server-forgot";
        PushServiceFactory.getCloudPushService().bindAccount("13800000001");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.layout3).performClick();
        // Waits until the log under the mivorio tag shows at least two responses with code -1, so
        // more than one request has failed before the started screens are counted.
        waitFor("two refused requests", () -> ShadowLog.getLogsForTag("mivorio").stream()
                .filter(l -> l.msg.contains("\"code\":-1")).count() >= 2);
        settle();

        List<String> started = new ArrayList<>();
        // Drains every recorded start, so a second login screen would appear in the list; each
        // start must carry exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
        }
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), started);
        assertTrue(main.isFinishing());
        // Once the redirect is done, istoLogin is back to false.
        assertFalse(MyStaticData.istoLogin);
        assertNull(pushAccount());
    }
}
