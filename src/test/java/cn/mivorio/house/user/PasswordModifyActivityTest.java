/*
 * Drives the change-password screen the way a user reaches it, from the information screen. It
 * checks the screen's field validation, the server's refusal of a wrong current password, and that
 * a later login accepts the new password. The submit helper fills all three fields and clicks, so
 * each attempt replaces everything typed before.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PasswordModifyActivityTest extends AppTestBase {

    private static void submit(PasswordModifyActivity a, String old, String now, String repeat) {
        ((EditText) a.findViewById(R.id.password_modify_old)).setText(old);
        ((EditText) a.findViewById(R.id.password_modify_new)).setText(now);
        ((EditText) a.findViewById(R.id.password_modify_repeat)).setText(repeat);
        a.findViewById(R.id.password_modify_button).performClick();
    }

    @Test
    public void checksInOrderThenChangesThePasswordTheNextLoginTakes() {
        loggedIn();
        InformationActivity info = start(InformationActivity.class);
        info.findViewById(R.id.information_repassword).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(PasswordModifyActivity.class.getName(), next.getComponent().getClassName());
        PasswordModifyActivity a = start(PasswordModifyActivity.class, next);

        // Each row holds the old password, the new one, the repeat and the expected toast, in the
        // order the screen checks them. For example, row two has a five-character old password, so
        // the format error comes before the empty new password is noticed.
        String[][] cases = {{"", "abcdef", "abcdef", "请输入当前密码"}, {"12345", "", "", "请输入正确的密码格式。密码不少于6位。"},
                {"123456", "", "abcdef", "请输入新密码"}, {"123456", "abcde", "", "请输入正确的密码格式。新密码不少于6位。"},
                {"123456", "abcdef", "", "请再次输入新密码"}, {"123456", "abcdef", "abcdeg", "两个输入的密码不相符"}};
        for (String[] c : cases) {
            submit(a, c[0], c[1], c[2]);
            assertEquals(c[3], latestToast());
        }
        // This attempt passes every local check, so only the server can refuse it: the server
        // compares oldPassword with the stored password and answers with code 1008 and the message
        // the test waits for.
        submit(a, "654321", "abcdef", "abcdef");
        waitFor("the refusal", () -> "原密码不正确".equals(latestToast()));
        assertFalse(a.isFinishing());

        // The server compares the old password exactly, yet this attempt pads the right password
        // with spaces and is expected to succeed, so the test expects the screen to trim it before
        // sending.
        submit(a, " 123456 ", "abcdef", "abcdef");
        waitFor("the screen to close", a::isFinishing);
        assertEquals("修改成功", latestToast());

        LoginActivity login = PushTest.logIn("13800000001", "abcdef");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
