/*
 * Exercises the registration screen: the code button's mobile checks and its sixty-second
 * countdown, the terms link, and the submit checks, ending with a server registration after which
 * the new account can log in. The type helper, which PasswordResetTest also uses, sets an EditText
 * by id. SMS codes come from server.smsCode. The server sets a code on each send and clears it
 * after a successful check, so the test must read a code after it is sent and before it is used.
 */
package cn.mivorio.house.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistActivityTest extends AppTestBase {

    private static final String MOBILE = "13800000099";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reaches the screen through the login screen's register link, then starts the intent that the
     * click recorded.
     */
    private static RegistActivity openFromLogin() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_regist).performClick();
        return start(RegistActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void codeButtonChecksMobileSendsAndCountsDownSixtySeconds() {
        RegistActivity a = openFromLogin();
        TextView button = a.findViewById(R.id.regist_code_button);
        button.performClick();
        assertEquals("请输入手机号码", latestToast());
        type(a, R.id.regist_phone, "1380000009");
        button.performClick();
        assertEquals("请输入正确的手机号码。", latestToast());
        type(a, R.id.regist_phone, MOBILE);
        button.performClick();
        waitFor("the countdown", () -> "60s".equals(button.getText().toString()));
        // By the time the countdown shows 60s, only the two validation toasts have appeared, so a
        // successful send adds no toast on this screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNotNull(server.smsCode(MOBILE));
        assertFalse(button.hasOnClickListeners());
        // While the countdown runs, the button's text and background are grey and it has no
        // listener, so repeated taps cannot send again.
        assertEquals(a.getColor(R.color.main_gray_text), button.getCurrentTextColor());
        assertEquals(R.drawable.main_gray_bg, shadowOf(button.getBackground()).getCreatedFromResId());
        // After 59 of the 60 seconds the label reads 1s; one more second restores the label, the
        // listener and the main-colour background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1s", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.hasOnClickListeners());
        assertEquals(R.drawable.main_color_bg, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        RegistActivity a = start(RegistActivity.class);
        a.findViewById(R.id.regist_agreement).performClick();
        WebActivity web = start(WebActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("服务条款", ((TextView) web.findViewById(R.id.cell_title_name)).getText().toString());
        assertEquals(MyUrl.tos_url, shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
    }

    @Test
    public void submitChecksInOrderThenRegistersSavesTokenAndTheUserCanLogIn() {
        RegistActivity a = openFromLogin();
        // Step i types values[i-1] into fields[i-1] before clicking, so each step fixes the
        // previous failure. Step 0 has an empty phone and step 1 a ten-digit one, and so on up to
        // step 7, where a repeat of 654320 against 654321 gives the mismatch.
        int[] fields = {R.id.regist_phone, R.id.regist_phone, R.id.regist_code, R.id.regist_name,
                R.id.regist_password, R.id.regist_password, R.id.regist_password_more};
        String[] values = {"1380000009", MOBILE, "0", "新用户", "12345", "654321", "654320"};
        String[] toasts = {"请输入手机号码", "请输入正确的手机号码。", "请输入手机验证码", "请输入姓名", "请输入密码",
                "请输入正确的密码格式。密码不少于6位。", "请再次确认密码", "两次输入的密码不一致"};
        for (int i = 0; i < toasts.length; i++) {
            if (i > 0) {
                type(a, fields[i - 1], values[i - 1]);
            }
            a.findViewById(R.id.regist_button).performClick();
            assertEquals(toasts[i], latestToast());
        }
        settle();
        // One toast per click means none of the eight attempts reached a request.
        assertEquals(toasts.length, ShadowToast.shownToastCount());

        type(a, R.id.regist_password_more, "654321");
        a.findViewById(R.id.regist_code_button).performClick();
        // A code must exist before submitting, yet the code "0" typed earlier is still wrong, so
        // the server answers with its 1009 message.
        waitFor("an SMS code", () -> server.smsCode(MOBILE) != null);
        a.findViewById(R.id.regist_button).performClick();
        waitFor("the stand-in's message", () -> "验证码错误".equals(latestToast()));
        type(a, R.id.regist_code, server.smsCode(MOBILE));
        a.findViewById(R.id.regist_button).performClick();
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The token from the register response is saved in the valdetor_user_data preferences and
        // in MyStaticData; the test checks only that the two match and are not empty.
        String token = app.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE).getString("access_token", "");
        assertFalse(token.isEmpty());
        assertEquals(token, MyStaticData.access_token);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The server creates the account with an empty ownerId, and the test expects its login to
        // open the landlord choice rather than MainActivity.
        assertEquals(LandlordSelectActivity.class.getName(),
                LoginActivityTest.startedClass(LoginActivityTest.login(MOBILE, "654321")));
    }
}
