/*
 * Started service that downloads one apk at a time with OkHttpUtils into the app's external files
 * and then launches the installer. The static flag is the only guard against parallel downloads,
 * and it is cleared on both outcomes.
 */
package cn.mivorio.house.user.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cn.mivorio.house.user.utils.MyStaticData;

import com.lipo.views.ToastView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 下载新版本 apk（extra "download_url"）到 xitong/yugong_user.apk（StartActivity 启动时删除），完成后打开安装界面。
 * 下载期间 MyStaticData.isDowning 为 true。
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 已在下载时不再重复下载
        if (MyStaticData.isDowning) {
            // A second start while a download runs does nothing. The running download still stops
            // the service when it ends.
            return START_NOT_STICKY;
        }
        MyStaticData.isDowning = true;
        OkHttpUtils.get().url(intent.getStringExtra("download_url")).build().execute(new FileCallBack(getExternalFilesDir("xitong").getPath(), "yugong_user.apk") {
            @Override
            public void onError(Call call, Exception e, int id) {
                MyStaticData.isDowning = false;
                ToastView.setToasd(DownloadService.this, "下载失败");
                stopSelf();
            }

            @Override
            public void onResponse(File response, int id) {
                MyStaticData.isDowning = false;
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                stopSelf();
            }
        });
        // With START_NOT_STICKY the system does not restart the service after the process is
        // killed, so the download is not resumed.
        return START_NOT_STICKY;
    }
}
