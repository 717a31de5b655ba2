/*
 * Drives the "my account" tab: it inflates its layout, wires the title back arrow and the menu
 * rows to other screens, and reloads the user's name, phone and avatar from the server each time
 * the fragment becomes visible. The reload is gated by two fields. `hidden` mirrors the last
 * `onHiddenChanged` value, and `isRefresh` is handed to `MyHttpConn` until the first successful
 * response. A separate version-check chain sends the installed `versionName` (read once in
 * `onActivityCreated`) to the server. On a mismatch it shows an optional or forced update dialog,
 * and either dialog can download the APK through OkHttpUtils and hand it to the system installer.
 */
package cn.mivorio.house.user.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.AboutActivity;
import cn.mivorio.house.user.InformationActivity;
import cn.mivorio.house.user.LandlordSelectActivity;
import cn.mivorio.house.user.MainActivity;
import cn.mivorio.house.user.MyQcodeActivity;
import cn.mivorio.house.user.R;
import cn.mivorio.house.user.WebActivity;
import cn.mivorio.house.user.bean.UserInfo;
import cn.mivorio.house.user.bean.VersionInfo;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyImageLoader;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.views.MyPromptDialog;
import cn.mivorio.house.user.views.MySingleUnclickDialog;

import com.google.gson.Gson;
import com.lipo.utils.NetWork;
import com.lipo.views.RoundedImageView;
import com.lipo.views.ToastView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Fragment for the personal-info tab; its host is expected to be `MainActivity`, because the title
 * back arrow casts `getActivity()` to it.
 */
public class MainFragmentc extends Fragment {

    private View mainView;
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private View mainc_infor, mianc_landlord, mainc_about, mainc_description, mainc_toscan;
    private RoundedImageView mainc_head;
    private TextView mainc_phone,mainc_name;
    private TextView mianc_landlord_name;

    /**
     * Shared by every `startIntent` call; `setClass` replaces the target each time and no extras
     * are ever put on it, so the rows that need extras build their own local Intents instead.
     */
    private Intent intent;

    /**
     * Passed to `MyHttpConn` as its second argument. It is true until the first successful
     * user-info response and false for every request after that.
     */
    private boolean isRefresh;
    /**
     * Defaults to false, so the first `onResume` fetches user info before any show or hide has
     * happened.
     */
    private boolean hidden;

    private Gson gson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied. The
        // stored view is what `initTitle` and `initView` search with `findViewById`.
        return mainView = inflater.inflate(R.layout.main_fragmentc, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intent = new Intent();
        isRefresh = true;
        gson = new Gson();
        // Runs after `onCreateView`, so `mainView` is already set when the title and row views are
        // looked up.
        initTitle();
        initView();
        PackageManager packageManager = getActivity().getPackageManager();// 获取packagemanager
        try {
            // `packageInfo` feeds `getVersion`, which sends `versionName` to the server and
            // compares it with the reply.
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden; the fetch for that case happens in `onHiddenChanged` when the
        // fragment is shown again.
        if (!hidden){
            getUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not trigger `onResume`, so the flag is stored here and the
        // visible case refreshes immediately.
        this.hidden=hidden;
        if (!hidden){
            getUserInfo();
        }
    }

    private void initTitle() {
        cell_title_back = mainView.findViewById(R.id.cell_title_back);
        cell_title_commit = mainView.findViewById(R.id.cell_title_commit);
        cell_title_name = mainView.findViewById(R.id.cell_title_name);
        cell_title_sure = mainView.findViewById(R.id.cell_title_sure);

        cell_title_name.setText("我的");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).changeLayout(0);
            }
        });
    }

    private void initView() {
        mainc_head = mainView.findViewById(R.id.mainc_head);
        mainc_infor = mainView.findViewById(R.id.mainc_infor);
        mianc_landlord = mainView.findViewById(R.id.mianc_landlord);
        mainc_about = mainView.findViewById(R.id.mainc_about);
        mainc_description = mainView.findViewById(R.id.mainc_description);
        mainc_toscan = mainView.findViewById(R.id.mainc_toscan);

        mainc_phone = mainView.findViewById(R.id.mainc_phone);
        mainc_name = mainView.findViewById(R.id.mainc_name);
        mianc_landlord_name = mainView.findViewById(R.id.mianc_landlord_name);

        mainc_infor.setOnClickListener(onclick);
        mianc_landlord.setOnClickListener(onclick);
        mainc_about.setOnClickListener(onclick);
        mainc_description.setOnClickListener(onclick);
        mainc_toscan.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked row's id; an id not listed here does nothing.
            switch (v.getId()) {
                case R.id.mainc_infor:
                    startIntent(InformationActivity.class);
                    break;
                case R.id.mianc_landlord:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LandlordSelectActivity.class);
                    // Opens the landlord selector with `entry_temp` set to 2.
                    intent.putExtra("entry_temp", 2);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.mainc_about:
                    startIntent(AboutActivity.class);
                    break;
                case R.id.mainc_description:
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), WebActivity.class);
                    // `WebActivity` receives both the page title and the URL to load as extras.
                    intent1.putExtra("web_title", "使用说明");
                    intent1.putExtra("web_url", MyUrl.readme_url);
                    startActivity(intent1);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.mainc_toscan://我的二维码
                    startIntent(MyQcodeActivity.class);
                    break;
            }
        }
    };

    /**
     * 获取详细的用户信息
     */
    private void getUserInfo() {
        // The landlord name comes from shared static data rather than from the request below. An
        // empty value shows the placeholder; any other value is displayed as is.
        if ("".equals(MyStaticData.owner_name)) {
            mianc_landlord_name.setText("未设定");
        } else {
            mianc_landlord_name.setText(MyStaticData.owner_name);
        }
        String url = MyUrl.user_info_url;
        HashMap<String, String> hashMap = new HashMap<>();
        // No query parameters are sent; the request body is an empty map.
        new MyHttpConn(getActivity(), isRefresh).getData(url, hashMap, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                isRefresh = false;
                JSONObject data = json.optJSONObject("data");
                // The response's "data" object is mapped by Gson onto `UserInfo`, whose name,
                // phone and avatar fill the header views.
                UserInfo userInfo = gson.fromJson(data.toString(), UserInfo.class);
                mainc_name.setText(userInfo.getRealname());
                mainc_phone.setText(userInfo.getMobile());
                MyImageLoader.loaderHeader(mainc_head,userInfo.getAvatar());
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    /**
     * Starts the given activity with a push-right transition using the shared `intent`.
     */
    public void startIntent(Class<?> intentClass) {
        intent.setClass(getActivity(), intentClass);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /*************************************************** 检测版本 **************************************************************/
    PackageInfo packageInfo;

    private void getVersion() {
        String url = MyUrl.get_version_url;
        HashMap<String, String> hashmap = new HashMap<>();
        // The server receives the installed version name under the key "version".
        hashmap.put("version", packageInfo.versionName);
        new MyHttpConn(getActivity(), true).getData(url, hashmap, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                String data = json.optString("data");
                // Gson maps the "data" string onto `VersionInfo`. A null result is treated the
                // same as an unchanged version and shows the "already latest" toast.
                VersionInfo info = gson.fromJson(data, VersionInfo.class);
                //info等于null是判断已经是最新的版本，所以提示
                if (info != null) {
                    // Plain string equality decides the outcome. With installed "1.0.2", a server
                    // reply of "1.0.3" leads to a dialog, while a reply of "1.0.2" leads to the
                    // toast.
                    if (!packageInfo.versionName.equals(info.getVersion())) {
                        // Only the exact string "1" selects the forced dialog; any other value,
                        // including null, shows the cancelable one.
                        if ("1".equals(info.getForceUpgrade())) {
                            forceUploadDialog(info);
                        } else {
                            uploadDialog(info);
                        }
                    } else {
                        ToastView.setToasd(getActivity(), "已经是最新版本");
                    }
                } else {
                    ToastView.setToasd(getActivity(), "已经是最新版本");
                }
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    /**
     * 更新提示框
     *
     * @param info 版本更新接口返回的数据
     */
    private void uploadDialog(final VersionInfo info) {
        // The release notes arrive as HTML; `Html.fromHtml(...).toString()` strips the markup
        // before the text is shown in the prompt.
        MyPromptDialog dialog = new MyPromptDialog(getActivity(), "发现新版本", Html.fromHtml(info.getContent()).toString()) {
            @Override
            public void onClickSure() {
                downloadApk(info.getUrl());
            }
        };
        // Left button cancels, right button starts the download through `onClickSure`.
        dialog.setButtonContent("取消","立即更新");
        dialog.setContentColor(getResources().getColor(R.color.main_color));
        dialog.show();
    }

    /**
     * 强制更新
     *
     * @param info 版本更新接口返回的数据
     */
    private void forceUploadDialog(final VersionInfo info) {
        // Uses a single-button dialog, so the only action offered is downloading the update.
        MySingleUnclickDialog dialog = new MySingleUnclickDialog(getActivity(), "发布新版本，强制更新", Html.fromHtml(info.getContent()).toString()) {
            @Override
            public void onSureClick() {
                downloadApk(info.getUrl());
            }
        };
        dialog.setContentColor(getResources().getColor(R.color.main_color));
        dialog.show();
    }

    private void downloadApk(String url) {
        // The APK is saved in the app's external files subdirectory "xitong" under the fixed name
        // "yugong_admin.apk".
        String destFileDir = getActivity().getExternalFilesDir("xitong").getPath();
        // The download is attempted only when `NetWork` reports a connection; otherwise a "no
        // network" toast is shown.
        if (NetWork.isNetworkConnected(getActivity())) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            OkHttpUtils
                    .get()
                    .headers(headers)
                    .url(url)
                    .build().execute(new FileCallBack(destFileDir, "yugong_admin.apk") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Uses the root view's context for the failure toast rather than
                    // `getActivity()`.
                    ToastView.setToasd(mainView.getContext(), "下载失败");
                }

                @Override
                public void onResponse(File response, int id) {
                    //下载成功以后完成安装
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // Points an `ACTION_VIEW` intent at the downloaded file with the APK MIME type
                    // so the system package installer opens it.
                    installIntent.setDataAndType(Uri.parse("file://" + response.getAbsolutePath()), "application/vnd.android.package-archive");
                    startActivity(installIntent);
                }
            });
        } else {
            ToastView.setToasd(getActivity(), "没有网络");
        }
    }
}
