/*
 * Tests the profile tab of the main screen and the QR code screen. The first test uploads a small
 * PNG to the backend's media bucket and sets it as the avatar. It then checks the tab's text, that
 * the image loaded and the Intent each row starts. It also checks that choosing a landlord in the
 * picker updates the tab on return. The second test decodes the QR bitmap with ZXing and checks
 * the JSON inside it against the seeded profile.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import cn.mivorio.house.user.utils.MyUrl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AppTestBase {

    private static String text(Activity main, int id) {
        return CardTasksTest.text(main.getWindow().getDecorView(), id);
    }

    @Test
    public void showsTheProfileAndLandlordAndOpensEachRow() throws Exception {
        loggedIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 17 by 13 size is checked later, so the shown bitmap must be this image.
        ImageIO.write(new BufferedImage(17, 13, BufferedImage.TYPE_INT_RGB), "png", png);
        // The media bucket URL is the server key with /app/ replaced, the mapping the avatar
        // upload test also expects.
        String avatar = server.key().replace("/app/", "/media-bucket/head.png");
        // The PUT stores the PNG at that URL; the response is closed to release the connection.
        new OkHttpClient().newCall(new Request.Builder().url(avatar)
                .put(RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build()).execute().close();
        Api.call("userManage/updateUserInfo", "avatar", avatar);

        // Built through a controller, so main can later be paused, stopped and restarted around
        // the picker.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.layout3).performClick();
        waitFor("the profile", () -> "张三".equals(text(main, R.id.mainc_name)));
        assertEquals("13800000001", text(main, R.id.mainc_phone));
        assertEquals("陈房东    139****0001", text(main, R.id.mianc_landlord_name));
        ImageView head = main.findViewById(R.id.mainc_head);
        // The avatar loads asynchronously, so the test waits until a bitmap 17 pixels wide is in
        // the ImageView.
        waitFor("the avatar", () -> {
            Drawable d = head.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 17;
        });

        main.findViewById(R.id.mainc_infor).performClick();
        assertEquals(InformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mainc_about).performClick();
        AboutActivity about = start(AboutActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("版本号：1.0.0", text(about, R.id.about_version));
        main.findViewById(R.id.mainc_toscan).performClick();
        assertEquals(MyQcodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mainc_description).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MyUrl.readme_url, web.getStringExtra("web_url"));
        assertEquals("使用说明", web.getStringExtra("web_title"));

        main.findViewById(R.id.mianc_landlord).performClick();
        Intent select = shadowOf(main).getNextStartedActivity();
        // entry_temp 2 tells the picker it was opened from here, so a choice only closes it.
        assertEquals(2, select.getIntExtra("entry_temp", 0));
        // Main is paused and stopped as if covered by the picker, so the restart below runs its
        // return path.
        controller.pause().stop();
        LandlordSelectActivity landlords = start(LandlordSelectActivity.class, select);
        ListView list = ((PullToRefreshListView) landlords.findViewById(R.id.cell_list_pull)).getRefreshableView();
        waitFor("the landlords", () -> list.getAdapter() != null);
        // Position 1 holds the second landlord, whose name the tab should show after returning.
        list.getAdapter().getView(1, null, list).findViewById(R.id.landlord_more_remark).performClick();
        waitFor("the choice to close the list", landlords::isFinishing);
        // Coming back to main must show the new choice in the landlord line.
        controller.restart().resume();
        assertEquals("林房东    139****0002", text(main, R.id.mianc_landlord_name));
    }

    @Test
    public void theQrCodeCarriesTheProfile() throws Exception {
        loggedIn();
        MyQcodeActivity a = start(MyQcodeActivity.class);
        ImageView code = a.findViewById(R.id.my_qcode_icon);
        waitFor("the code", () -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // getPixels copies ARGB pixels row by row, the layout RGBLuminanceSource expects.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader, which throws if
        // it finds no code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        // addType marks the code as a user's; info holds the profile fields.
        assertEquals("user", json.get("addType").getAsString());
        JsonObject info = json.getAsJsonObject("info");
        // grender 1 matches the man option shown as selected for the seeded profile.
        assertEquals("张三|13800000001|1|110101199001011234", info.get("realname").getAsString() + "|" + info.get("mobile").getAsString()
                + "|" + info.get("grender").getAsString() + "|" + info.get("idNumber").getAsString());
    }
}
