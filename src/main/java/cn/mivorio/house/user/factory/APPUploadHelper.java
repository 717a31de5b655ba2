/*
 * Checks the server for a newer app version and, when one is found, asks the user to update.
 * getVersion sends the local version name through MyHttpConn, parses the returned data into a
 * VersionInfo, and picks a cancellable prompt or a forced-update dialog from the force flag. Both
 * dialogs first ask for storage write permission, then pass the download URL to DownloadService
 * through sendToService. A separate routine downloads the package directly with OkHttpUtils into
 * the app's external files directory.
 */
package cn.mivorio.house.user.factory;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import cn.mivorio.house.user.R;
import cn.mivorio.house.user.bean.VersionInfo;
import cn.mivorio.house.user.service.DownloadService;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.utils.PermissionsUtil;
import cn.mivorio.house.user.views.MyPromptDialog;
import cn.mivorio.house.user.views.MySingleUnclickDialog;

import com.google.gson.Gson;
import com.lipo.utils.NetWork;
import com.lipo.views.ToastView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class APPUploadHelper {


    /**
     * When isShowToast is false, every no-update outcome ends silently; request failures are
     * silent either way, since error does nothing.
     */
    public static void getVersion(final Activity context, final boolean isShowToast) {
        final Gson gson = new Gson();
        String url = MyUrl.get_version_url;
        Map<String, String> params = new HashMap<>();
        params.put("version", MyStaticData.version_name);

        MyHttpConn myHttpConn = new MyHttpConn(context, false);
        myHttpConn.getData(url, params, new MyHttpConn.OnResponseListener() {

            @Override
            public void success(JSONObject jsonObject) {
                String str = jsonObject.optString("data");
                // A missing data key yields an empty string, for which Gson returns null; that
                // case falls into the no-update branch below.
                VersionInfo versionInfo = gson.fromJson(str, VersionInfo.class);
                if (versionInfo != null) {
                    // An update is offered only when the server version differs from the local
                    // name and compareVersion also says an update is needed; equal strings skip
                    // the comparison entirely.
                    if (!MyStaticData.version_name.equals(versionInfo.getVersion())) {
                        if (MyPublic.compareVersion(context, versionInfo.getVersion())) {//需要更新
                            // Force upgrade is signalled by the exact string "1"; any other value,
                            // including null, leads to the cancellable dialog.
                            if ("1".equals(versionInfo.getForceUpgrade())) {//强制更新
                                forceUploadDialog(context, versionInfo);
                            } else {
                                uploadDialog(context, versionInfo);
                            }
                        } else {
                            if (isShowToast) {
                                ToastView.setToasd(context, "已经是最新版本");
                            }
                        }
                    } else {
                        if (isShowToast) {
                            ToastView.setToasd(context, "已经是最新版本");
                        }
                    }
                } else {
                    if (isShowToast) {
                        ToastView.setToasd(context, "已经是最新版本");
                    }
                }
            }


            @Override
            public void error(String msg, int code) {

            }
        });
    }


    /**
     * 版本更新提示框
     */
    private static void uploadDialog(final Activity context, final VersionInfo info) {
        // The release notes arrive as HTML and are flattened to plain text for the dialog body.
        MyPromptDialog dialog = new MyPromptDialog(context, "发现新版本", Html.fromHtml(info.getContent()).toString()) {
            @Override
            public void onClickSure() {
                // The download starts only when storage write permission is granted; a URL that
                // does not start with http gets a toast instead of being sent to the service.
                if (PermissionsUtil.requestMyPermission(context, "ooclock_read_sd",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写手机存储")) {
                    if (info.getUrl().startsWith("http")) {
                        sendToService(context, info.getUrl());
                    } else {
                        ToastView.setToasd(context, "参数有误，等待调试");
                    }
                } else {
                    MyStaticData.isVersionFrist = true;
                }
            }
        };
        // The left button cancels and the right one confirms, which runs onClickSure.
        dialog.setButtonContent("取消", "立即更新");
        dialog.setContentColor(context.getResources().getColor(R.color.main_color));
        dialog.setClearJianju(true);
        dialog.show();
    }

    /**
     * 强制更新提示框
     */
    private static void forceUploadDialog(final Activity context, final VersionInfo info) {
        // Forced variant with a single confirm button; unlike uploadDialog, it does nothing extra
        // when permission is denied.
        MySingleUnclickDialog dialog = new MySingleUnclickDialog(context, "发布新版本，强制更新", Html.fromHtml(info.getContent()).toString()) {
            @Override
            public void onSureClick() {
                if (PermissionsUtil.requestMyPermission(context, "ooclock_read_sd",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写手机存储")) {
                    // The button is disabled before the download starts, so repeated taps cannot
                    // send the URL to the service twice.
                    setButtonNoClick();
                    if (info.getUrl().startsWith("http")) {
                        sendToService(context, info.getUrl());
                    } else {
                        ToastView.setToasd(context, "参数有误，等待调试");
                    }
                }
            }
        };
        dialog.setContentColor(context.getResources().getColor(R.color.main_color));
        dialog.setClearJianju(true);
        dialog.show();
    }

    /**
     * The URL reaches DownloadService as the download_url extra, and the service does the actual
     * download.
     */
    private static void sendToService(Activity context, String url) {
        Intent intent = new Intent();
        intent.putExtra("download_url", url);
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    /*******************
     * 下载apk
     ********/
    private static void downloadApk(final Activity context, final String url) {
        // The file is saved as demo_user.apk in the xitong folder under the app-specific external
        // files directory.
        String destFileDir = context.getExternalFilesDir("xitong").getPath();
        if (NetWork.isNetworkConnected(context)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            OkHttpUtils.get().headers(headers).url(url).build().execute(new FileCallBack(destFileDir, "demo_user.apk") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastView.setToasd(context, "下载失败");
                }

                @Override
                public void onResponse(File response, int id) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + response.getAbsolutePath()), "application/vnd.android.package-archive");
                    // Once the file is written, the calling activity is finished and the
                    // left-slide animation is applied to its exit.
                    context.finish();
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else {
            // With no connection nothing is requested, and the user only sees a no-network toast.
            ToastView.setToasd(context, "没有网络");
        }

    }
}
