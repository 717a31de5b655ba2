/*
 * Covers the version check on the main screen. A newer optional version shows a prompt whose
 * confirm button starts the download service, which saves the package to a fixed file and opens
 * the installer. A forced version shows a one-button dialog that stays open, and the same version
 * shows neither. The server's version entry can be changed with setVersion, and the change holds
 * until the server is reset.
 */
package cn.mivorio.house.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.mivorio.house.user.service.DownloadService;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.views.MyPromptDialog;
import cn.mivorio.house.user.views.MySingleUnclickDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * Sets isVersionFrist before each start, so every opened main screen begins from the same flag
     * value, including the second start in the forced test.
     */
    private MainActivity openMain() {
        loggedIn();
        MyStaticData.isVersionFrist = true;
        return start(MainActivity.class);
    }

    @Test
    public void newerVersionDownloadsIntoTheCleanedFileAndInstalls() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openMain();
        // Sets the baseline for the version check: the second test's setVersion("1.0.0", false)
        // matches this name and expects no dialog.
        assertEquals("1.0.0", MyStaticData.version_name);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MyPromptDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_prompt_content)).getText().toString().contains("优化充值流程"));
        dialog.findViewById(R.id.dialog_prompt_sure_button).performClick();

        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the service start, so the test builds the service from that
        // intent and calls onStartCommand itself; isDowning stays true until the download ends.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        assertTrue(MyStaticData.isDowning);
        waitFor("download", () -> !MyStaticData.isDowning);

        File apk = new File(app.getExternalFilesDir("xitong"), "yugong_user.apk");
        // The file holds the bytes the server serves for download/app.apk, and the installer
        // intent points at that same path with the package-archive type.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1).contains("backend stand-in"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void forcedUpdateHasOneButtonThatStaysAndSameVersionShowsNone() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.setVersion("1.2.0", true);
        MainActivity activity = openMain();
        waitFor("forced dialog", () -> ShadowDialog.getLatestDialog() instanceof MySingleUnclickDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An outside touch cannot dismiss the forced dialog, and its button keeps it open, only
        // relabelling itself while the service downloads.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        TextView button = dialog.findViewById(R.id.dialog_prompt_single_button);
        button.performClick();
        assertTrue(dialog.isShowing());
        assertEquals("正在下载，请勿关闭程序", button.getText().toString());
        assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Forgets the dialogs shown so far, so the loop below sees only those from the second
        // start, where the server reports 1.0.0 and no forced update.
        ShadowDialog.reset();
        server.setVersion("1.0.0", false);
        openMain();
        settle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof MyPromptDialog || shown instanceof MySingleUnclickDialog);
        }
    }
}
