/*
 * Covers the forgotten-password path: the login screen opens phone verification, which asks for an
 * SMS code and checks it, then passes on to the reset screen. After the reset, later logins accept
 * the new password. Two further tests start each screen directly and walk through its local
 * checks. They count toasts to show that a failing check stops before any request or screen
 * change. The SMS code is read back from the server object, which keeps the latest code sent to
 * each number.
 */
package cn.mivorio.house.user;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static cn.mivorio.house.user.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordResetTest extends AppTestBase {

    private static final String MOBILE = "13800000001";

    @Test
    public void verifyPhoneThenResetPasswordThenOnlyTheNewOneLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_forget).performClick();
        PhoneVerifyActivity verify = start(PhoneVerifyActivity.class, shadowOf(login).getNextStartedActivity());
        type(verify, R.id.phone_verify_phone, MOBILE);
        verify.findViewById(R.id.phone_verify_code_button).performClick();
        waitFor("the SMS code", () -> "发送成功".equals(latestToast()));
        // The server keeps one code per number, the latest one sent, and forgets it once a check
        // with it passes.
        type(verify, R.id.phone_verify_code, server.smsCode(MOBILE));
        verify.findViewById(R.id.phone_verify_button).performClick();

        PasswordResetActivity reset = start(PasswordResetActivity.class, shadowOf(verify).getNextStartedActivity());
        type(reset, R.id.reset_password_new, "abcdef");
        type(reset, R.id.reset_password_repeat, "abcdef");
        reset.findViewById(R.id.reset_password_button).performClick();
        Intent back = nextStarted(reset);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns the user to the existing login screen instead of stacking a new one on
        // top of the verify and reset screens.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The old password must now be refused with the server's 1002 message and start no screen,
        // while the new password still reaches MainActivity.
        LoginActivity old = LoginActivityTest.login(MOBILE, "123456");
        waitFor("the stand-in's message", () -> "手机号或密码错误".equals(latestToast()));
        assertNull(shadowOf(old).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), LoginActivityTest.startedClass(LoginActivityTest.login(MOBILE, "abcdef")));
    }

    @Test
    public void phoneVerifyChecksFieldsAndCountsDownOnlyAfterSending() {
        PhoneVerifyActivity a = start(PhoneVerifyActivity.class);
        TextView code = a.findViewById(R.id.phone_verify_code_button);
        code.performClick();
        assertEquals("请输入手机号码", latestToast());
        a.findViewById(R.id.phone_verify_button).performClick();
        assertEquals("请输入手机号码", latestToast());
        type(a, R.id.phone_verify_phone, "1380000000");
        code.performClick();
        assertEquals("请输入正确的手机号码。", latestToast());
        a.findViewById(R.id.phone_verify_button).performClick();
        assertEquals("请输入正确的手机号码。", latestToast());
        type(a, R.id.phone_verify_phone, MOBILE);
        a.findViewById(R.id.phone_verify_button).performClick();
        assertEquals("请输入手机验证码", latestToast());
        settle();
        // Five clicks give five toasts, with no extra toast from a send or verify request and no
        // screen started, so every click here failed a local check.
        assertEquals(5, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivity());

        code.performClick();
        // The countdown starts only after the send request for the valid number returns, and the
        // button has no click listener while it runs.
        waitFor("the countdown", () -> "60s".equals(code.getText().toString()));
        assertFalse(code.hasOnClickListeners());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Sixty seconds of main-looper time run the countdown to its end, after which the label
        // and the listener are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.hasOnClickListeners());
    }

    @Test
    public void resetChecksNewPasswordAndMismatchClearsBoth() {
        // The screen is started directly, with a mobile number and a validate code as extras; the
        // code "0" is never checked, because every case fails locally.
        PasswordResetActivity a = start(PasswordResetActivity.class,
                new Intent().putExtra("phone_mobile", MOBILE).putExtra("validate_code", "0"));
        TextView pass = a.findViewById(R.id.reset_password_new);
        TextView repeat = a.findViewById(R.id.reset_password_repeat);
        // These are parallel arrays with one case per index: an empty password, five characters, a
        // missing repeat, and finally 654320 repeated against 654321, the mismatch that clears
        // both fields.
        String[] news = {"", "12345", "654321", "654321"};
        String[] repeats = {"", "", "", "654320"};
        String[] toasts = {"请输入新密码", "请输入正确的密码格式。密码不少于6位。", "请重新输入新密码", "两次输入的密码不相符，请重新输入"};
        for (int i = 0; i < toasts.length; i++) {
            pass.setText(news[i]);
            repeat.setText(repeats[i]);
            a.findViewById(R.id.reset_password_button).performClick();
            assertEquals(toasts[i], latestToast());
        }
        assertEquals("", pass.getText().toString());
        assertEquals("", repeat.getText().toString());
        settle();
        // Four clicks giving exactly four toasts means none of the cases reached a request.
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
