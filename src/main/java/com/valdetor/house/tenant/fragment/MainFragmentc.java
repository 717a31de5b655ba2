/*
 * Builds the "我的" profile tab. It binds the title and row views, shows the owner name from
 * MyStaticData, and fetches the user's real name each time the fragment becomes visible. Taps on
 * the rows open other screens through one shared listener, except the version row, which sends the
 * installed versionName to the server. A different version opens an optional or a forced update
 * dialog. Confirming downloads the APK, and the system installer opens only after
 * matchesInstalledPackage finds the same package name and signing certificates as the installed
 * app.
 */
package com.valdetor.house.tenant.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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

import cn.mivorio.house.user.R;

import com.google.gson.Gson;
import com.lipo.utils.NetWork;
import com.lipo.views.RoundedImageView;
import com.lipo.views.ToastView;
import cn.mivorio.house.user.AboutActivity;
import com.valdetor.house.tenant.InformationActivity;
import com.valdetor.house.tenant.LandlordSelectActivity;
import com.valdetor.house.tenant.MainActivity;
import cn.mivorio.house.user.WebActivity;
import cn.mivorio.house.user.bean.UserInfo;
import cn.mivorio.house.user.bean.VersionInfo;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import com.valdetor.house.tenant.views.MyPromptDialog;
import com.valdetor.house.tenant.views.MySingleUnclickDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class MainFragmentc extends Fragment {
    private View mainView;

    private TextView cell_title_sure;
    private TextView cell_title_name;
    private ImageView cell_title_back;
    private ImageView cell_title_commit;


    private Intent intent;
    /**
     * Tracks onHiddenChanged; it starts false, so the first onResume fetches user info.
     */
    private boolean hidden;
    private Gson gson;
    /**
     * Passed to MyHttpConn on each user-info request; it stays true until the first successful
     * response.
     */
    private boolean isRefresh;


    private RoundedImageView mainc_head;
    private View mainc_infor;
    private View mianc_landlord;
    private View mainc_version;
    private View mainc_about;
    private View mainc_description;
    private TextView mainc_name;
    private TextView mianc_landlord_name;
    private TextView mianc_version_number;
    private TextView mainc_version_status;
    /**
     * Set once in onActivityCreated and read by getVersion for the installed versionName; it stays
     * null if the lookup throws.
     */
    PackageInfo packageInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root.
        mainView = inflater.inflate(R.layout.main_fragmentc, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intent = new Intent();
        isRefresh = true;
        gson = new Gson();
        // initTitle and initView need mainView, which onCreateView has already inflated before
        // this callback.
        initTitle();
        initView();
        /**
         * 获取packagemanager的实例
         */
        PackageManager packageManager = getActivity().getPackageManager();
        /**
         * getPackageInfo方法的第一个参数为包的名字，第2个参数为标志位
         */
        try {
            // Flag 0 requests only the basic package fields, which is enough for versionName.
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the request while the fragment is hidden, since onHiddenChanged fetches again when
        // it is shown.
        if (!hidden) {
            getUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            getUserInfo();
        }
    }

    private void initTitle() {
        cell_title_back = (ImageView) mainView.findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) mainView.findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) mainView.findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) mainView.findViewById(R.id.cell_title_sure);
        cell_title_name.setText("我的");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).changeLayout(0);
            }
        });

    }


    private void initView() {
        mainc_head = (RoundedImageView) mainView.findViewById(R.id.mainc_head);
        mainc_infor = mainView.findViewById(R.id.mainc_infor);
        mianc_landlord = mainView.findViewById(R.id.mianc_landlord);
        mainc_version = mainView.findViewById(R.id.mainc_version);
        mainc_about = mainView.findViewById(R.id.mainc_about);
        mainc_description = mainView.findViewById(R.id.mainc_description);

        mainc_name = (TextView) mainView.findViewById(R.id.mainc_name);
        mianc_landlord_name = (TextView) mainView.findViewById(R.id.mianc_landlord_name);
        mianc_version_number = (TextView) mainView.findViewById(R.id.mianc_version_number);
        mainc_version_status = (TextView) mainView.findViewById(R.id.mainc_version_status);

        // All five rows share one listener that branches on the view id.
        mainc_infor.setOnClickListener(onclick);
        mianc_landlord.setOnClickListener(onclick);
        mainc_version.setOnClickListener(onclick);
        mainc_about.setOnClickListener(onclick);
        mainc_description.setOnClickListener(onclick);

        // Only an empty string gets the placeholder text. getUserInfo sets it again each time the
        // fragment is shown.
        if ("".equals(MyStaticData.owner_name)) {
            mianc_landlord_name.setText("未设定");
        } else {
            mianc_landlord_name.setText(MyStaticData.owner_name);
        }


    }

    private void getUserInfo() {
        // Repeats the owner-name check from initView, so a value changed in MyStaticData while
        // away appears when the fragment is shown again.
        if ("".equals(MyStaticData.owner_name)) {
            mianc_landlord_name.setText("未设定");
        } else {
            mianc_landlord_name.setText(MyStaticData.owner_name);
        }
        String url = MyUrl.user_info_url;
        // No parameters are sent; the request has only the URL.
        Map<String, String> params = new HashMap<>();
        new MyHttpConn(getActivity(), isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void error(String msg, int code) {

            }

            @Override
            public void success(JSONObject json) {
                // Cleared only on success, so later requests pass false to MyHttpConn.
                isRefresh = false;
                JSONObject data = json.optJSONObject("data");
                // Gson maps the "data" object onto UserInfo, and only the real name is displayed.
                UserInfo info = gson.fromJson(data.toString(), UserInfo.class);
                mainc_name.setText(info.getRealname());
            }
        });
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mainc_infor:
                    startIntent(InformationActivity.class);
                    break;
                case R.id.mianc_landlord:
                    startIntent(LandlordSelectActivity.class);
                    break;
                case R.id.mainc_version:
                    getVersion();
                    break;
                case R.id.mainc_about:
                    startIntent(AboutActivity.class);
                    break;
                case R.id.mainc_description:
                    // Uses a fresh Intent instead of the shared field, because extras put on that
                    // field would stay attached to later startIntent calls.
                    Intent intentD = new Intent();
                    intentD.setClass(getActivity(), WebActivity.class);
                    intentD.putExtra("web_title", "使用说明");
                    intentD.putExtra("web_url", MyUrl.readme_url);
                    startActivity(intentD);
                    // Same transition pair that startIntent applies.
                    getActivity().overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in, com.lipo.mylibrary.R.anim.push_right_out);
                    break;
            }
        }
    };

    /**
     * Reuses the intent field and only changes its target class, so the shared object must carry
     * no extras.
     */
    public void startIntent(Class<?> intentClass) {
        intent.setClass(getActivity(), intentClass);
        startActivity(intent);
        getActivity().overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in, com.lipo.mylibrary.R.anim.push_right_out);
    }

    private void getVersion() {
        String url = MyUrl.get_version_url;
        Map<String, String> params = new HashMap<>();
        // Sends the installed versionName as the version parameter.
        params.put("version", packageInfo.versionName);
        new MyHttpConn(getActivity(), true).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void error(String msg, int code) {

            }

            @Override
            public void success(JSONObject json) {
                String data = json.optString("data");
                // optString gives "" when data is missing, and Gson parses an empty string to
                // null, which leads to the "已经是最新版本" branch below.
                final VersionInfo info = gson.fromJson(data, VersionInfo.class);

                if (info != null) {
                    // Any mismatch prompts, not only a higher version: installed "2.0" against
                    // server "1.9" still opens a dialog.
                    if(!packageInfo.versionName.equals(info.getVersion())){
                        // Only the exact string "1" forces the update; null or any other value
                        // gives the optional dialog.
                        if("1".equals(info.getForceUpgrade())){
                            forceUploadDialog(info);
                        }else{
                            uploadDialog(info);
                        }
                    }else{
                        ToastView.setToasd(getActivity(),"已经是最新版本");
                    }

                } else {
                    ToastView.setToasd(getActivity(), "已经是最新版本");
                }
            }
        });
    }

    private void uploadDialog(final VersionInfo info) {
        // Passes the content through Html.fromHtml and toString, dropping markup so the dialog
        // shows plain text.
        MyPromptDialog dialog = new MyPromptDialog(getActivity(), "发现新版本", Html.fromHtml(info.getContent()).toString()) {
            @Override
            public void onClickSure() {
                downloadApk(info.getUrl());
            }
        };
        // Labels the two buttons; only the sure button starts a download.
        dialog.setButtonContent("取消", "立即更新");
        dialog.setContentColor(getResources().getColor(R.color.main_color));
        dialog.show();
    }

    private void forceUploadDialog(final VersionInfo info) {
        // Unlike uploadDialog, this dialog overrides only a single sure action, so the download is
        // the one choice offered.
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
        // Saves into the app's own external files directory under "xitong", with the fixed name
        // yugong_admin.apk.
        String destFileDir = getActivity().getExternalFilesDir("xitong").getPath();
        // With no network, no request is made and only a toast is shown.
        if (NetWork.isNetworkConnected(getActivity())) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            OkHttpUtils.get().headers(headers).url(url).build().execute(new FileCallBack(destFileDir, "yugong_admin.apk") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Uses mainView's context rather than getActivity() for the toast.
                    ToastView.setToasd(mainView.getContext(), "下载失败");
                }

                @Override
                public void onResponse(File response, int id) {
                    // The file is verified before install; on a mismatch it is deleted and nothing
                    // is shown to the user.
                    if (!matchesInstalledPackage(response)) {
                        response.delete();
                        return;
                    }
                    Intent intentV = new Intent(Intent.ACTION_VIEW);
                    intentV.setDataAndType(Uri.parse("file://" + response.getAbsolutePath()), "application/vnd.android.package-archive");
                    startActivity(intentV);
                }
            });
        } else {
            ToastView.setToasd(getActivity(), "没有网络");
        }
    }

    /**
     * Returns true only when the downloaded APK parses, has the same package name as this app, and
     * has a set of signatures equal to the installed app's set. For example, archive {A} and
     * installed {A} match, while archive {A,B} against installed {A} fails.
     */
    private boolean matchesInstalledPackage(File apk) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A null archive means the file could not be parsed as a package.
        if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed;
        try {
            installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the result is treated as no match.
            return false;
        }
        // Without this check, an archive with an empty signature array would match an installed
        // app that reports none, since two empty sets are equal.
        if (installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        // HashSet comparison ignores order and repeats, so the same certificates listed
        // differently still match.
        return new HashSet<Signature>(Arrays.asList(archive.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    }


}
