/*
 * Tests the profile screen: loading it, validating and saving edits, logging out and uploading an
 * avatar. Each result is checked on screen and also by reading the user back from the backend
 * through Api.call. The open helper logs in, starts the activity and waits until the name field
 * shows the seeded profile, so every test starts from loaded data. radio reads which mipmap an
 * ImageView was inflated from, which tells the selected sex option from the unselected one.
 */
package cn.mivorio.house.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.views.UploadOneImageDialog;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InformationActivityTest extends AppTestBase {

    private InformationActivity open() {
        loggedIn();
        InformationActivity a = start(InformationActivity.class);
        waitFor("the profile", () -> "张三".equals(field(a, R.id.information_name).getText().toString()));
        return a;
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static JsonObject user() throws Exception {
        // Returns the data object of the current user from the backend, so assertions see what was
        // saved and not only what the screen shows.
        return Api.call("userManage/getUserInfo").getAsJsonObject("data");
    }

    private static int radio(Activity a, int id) {
        // getCreatedFromResId is Robolectric's record of the resource id the drawable was loaded
        // from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsTheProfileAndSavesItsChecksAndFilledFields() throws Exception {
        InformationActivity a = open();
        // Joins mobile, QQ, email and id number with '|' so one assertion covers all four fields.
        assertEquals("13800000001|10001|zhangsan@example.com|110101199001011234",
                CardTasksTest.text(a.getWindow().getDecorView(), R.id.information_id) + "|" + field(a, R.id.information_qq).getText()
                        + "|" + field(a, R.id.information_email).getText() + "|" + field(a, R.id.information_idno).getText());
        assertEquals(R.mipmap.selected, radio(a, R.id.information_sex_man_radio));
        assertEquals(R.mipmap.selectno, radio(a, R.id.information_sex_girl_radio));
        assertNotNull(((ImageView) a.findViewById(R.id.information_qcode)).getDrawable());

        // A name made only of spaces counts as empty and is refused.
        field(a, R.id.information_name).setText("  ");
        a.findViewById(R.id.cell_title_sure).performClick();
        assertEquals("请输入真实姓名", latestToast());
        field(a, R.id.information_name).setText("张三丰");
        field(a, R.id.information_email).setText("zhangsan@");
        a.findViewById(R.id.cell_title_sure).performClick();
        assertEquals("您输入正确的邮箱格式", latestToast());
        // After settle lets any pending work finish, the screen must still be open and the server
        // must still hold the old name, so nothing was saved.
        settle();
        assertFalse(a.isFinishing());
        assertEquals("张三", user().get("realname").getAsString());

        field(a, R.id.information_email).setText("zsf@example.com");
        // QQ and id number are cleared, yet the server keeps 10001 and the old id number below, so
        // empty fields leave the stored values unchanged.
        field(a, R.id.information_qq).setText("");
        field(a, R.id.information_idno).setText("");
        // Tapping the female row moves the selected image to it; the server stores this choice as
        // grender 2.
        a.findViewById(R.id.information_sex_girl).performClick();
        assertEquals(R.mipmap.selected, radio(a, R.id.information_sex_girl_radio));
        a.findViewById(R.id.cell_title_sure).performClick();
        waitFor("the screen to close", a::isFinishing);
        JsonObject u = user();
        assertEquals("张三丰|2|zsf@example.com|10001|110101199001011234", u.get("realname").getAsString() + "|" + u.get("grender").getAsString()
                + "|" + u.get("email").getAsString() + "|" + u.get("qq").getAsString() + "|" + u.get("idNumber").getAsString());

        // A fresh screen showing the saved name and sex confirms the round trip through the
        // server.
        InformationActivity again = start(InformationActivity.class);
        waitFor("the saved name", () -> "张三丰".equals(field(again, R.id.information_name).getText().toString()));
        assertEquals(R.mipmap.selected, radio(again, R.id.information_sex_girl_radio));
    }

    @Test
    public void logoutClearsTheTokenUnbindsPushAndOpensLogin() throws Exception {
        InformationActivity a = open();
        // Binds a push account first, so the logout can be seen to clear it through
        // SessionExpiryTest.pushAccount.
        PushServiceFactory.getCloudPushService().bindAccount("13800000001");
        a.findViewById(R.id.information_quit).performClick();
        // The token is emptied both in memory and in the preferences.
        assertEquals("", MyStaticData.access_token);
        assertEquals("", app.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE).getString("access_token", null));
        assertNull(SessionExpiryTest.pushAccount());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPickedAvatarIsUploadedAndSaved() throws Exception {
        // Storage and camera access are granted before the header tap, so the image flow runs
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        InformationActivity a = open();
        a.findViewById(R.id.information_header).performClick();
        UploadOneImageDialog dialog = (UploadOneImageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.upload_one_image_album).performClick();
        // Choosing the album starts an ACTION_PICK for a result, and the test answers that request
        // below.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(app.getCacheDir(), "picked.png");
        // Writes a real 60 by 40 PNG into the cache dir, so the app has a readable file to upload.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Returns the file Uri as the pick result, which starts the upload.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("the avatar update", () -> "头像更新成功".equals(latestToast()));

        String avatar = user().get("avatar").getAsString();
        // The stored URL must be the server key with /app/ replaced by /media-bucket/, then
        // avatar_, digits and .jpg; the URL is the failure message.
        assertTrue(avatar, avatar.matches(server.key().replace("/app/", "/media-bucket/") + "avatar_\\d+\\.jpg"));
        // Fetches the avatar URL to prove the upload stored a non-empty file.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().bytes().length > 0);
        }
    }
}
