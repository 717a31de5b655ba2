/*
 * Sends GET and form POST requests through OkHttpUtils and turns each reply into a call on an
 * OnResponseListener. Every request first checks connectivity, then shows the optional progress
 * dialog, and the callbacks dismiss it before reporting. The parameterised requests add the shared
 * token and device id from MyStaticData. analyzeData routes replies by their integer code and
 * sends code -1 to loginAgain, while postDataS hands any JSON object straight to success. On a
 * transport failure, analyzeError picks a toast and the listener then gets error code -1.
 */
package cn.mivorio.house.user.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.lipo.mylibrary.R;
import com.lipo.utils.NetWork;
import com.lipo.views.MyProgreeDialog;
import com.lipo.views.ToastView;
import cn.mivorio.house.user.BaseApplication;
import cn.mivorio.house.user.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求类
 */
public class MyHttpConn {

    /**
     * Stays null when the two-argument constructor gets false, so showDialog and dismissDialog
     * then do nothing.
     */
    private MyProgreeDialog myDialog;

    private Context context;
    private int timeout = 10;
    /**
     * Sent with every request; init puts only an Accept header asking for JSON.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Same as passing true to the other constructor: a progress dialog is shown while requests
     * run.
     */
    public MyHttpConn(Context context) {
        this.context = context;
        init(true);
    }

    public MyHttpConn(Context context, boolean dialog) {
        this.context = context;
        init(dialog);
    }

    /**
     * Called from both constructors.
     */
    public void init(boolean dialog) {
        headers.put("Accept", "application/json");
        if (dialog) {
            myDialog = new MyProgreeDialog(context);
        }
    }

    /**
     * 接口返回
     */
    public interface OnResponseListener {
        /**
         * getData and postData call this only when the reply's code is 1; postDataS calls it for
         * any reply that parses as a JSON object.
         */
        public void success(JSONObject json);

        /**
         * error_code is -101 when there is no network and -1 when the request fails or the reply
         * is not valid JSON; otherwise it is the code the server sent.
         */
        public void error(String content, int error_code);
    }

    /**
     * Sends the URL as given: unlike the other request methods, it adds no access_token or mid
     * parameter.
     */
    public synchronized void getData(final String url, final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            OkHttpUtils.get().headers(headers).url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dismissDialog();
                    analyzeError(e);
                    onResponseListener.error("请求失败", -1);
                }

                @Override
                public void onResponse(String s, int i) {
                    // analyzeData dismisses the dialog itself, so this branch has no dismissDialog
                    // call.
                    analyzeData(url, s, onResponseListener);
                }
            });
        } else {
            // No request is sent and the dialog is never shown; the listener is called first, then
            // the toast appears.
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    /**
     * Writes access_token and mid into the caller's map, so data must be non-null and mutable, and
     * it keeps those entries afterwards.
     */
    public synchronized void getData(final String url, Map<String, String> data, final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            // A token that is null, empty or the literal text null is left out, so no access_token
            // parameter is sent in that case.
            if (MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)) {
                data.put("access_token", MyStaticData.access_token);
            }
            // mid is always sent, even while device_id is still empty.
            data.put("mid", MyStaticData.device_id);
            OkHttpUtils.get().headers(headers).url(url).params(data).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dismissDialog();
                    analyzeError(e);
                    onResponseListener.error("请求失败", -1);
                }

                @Override
                public void onResponse(String s, int i) {
                    analyzeData(url, s, onResponseListener);
                }
            });
        } else {
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    /**
     * Same flow as the parameterised getData, but data is sent as form fields in a POST body.
     */
    public synchronized void postData(final String url, Map<String, String> data, final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            if (MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)) {
                data.put("access_token", MyStaticData.access_token);
            }
            data.put("mid", MyStaticData.device_id);
            OkHttpUtils.post().headers(headers).url(url).params(data).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dismissDialog();
                    analyzeError(e);
                    onResponseListener.error("请求失败", -1);
                }

                @Override
                public void onResponse(String s, int i) {
                    analyzeData(url, s, onResponseListener);
                }
            });
        } else {
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    /**
     * Posts like postData but skips analyzeData: the reply's code is never checked, so there is no
     * relogin and no server-message toast.
     */
    public synchronized void postDataS(final String url, Map<String, String> data, final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            if (MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)) {
                data.put("access_token", MyStaticData.access_token);
            }
            data.put("mid", MyStaticData.device_id);
            OkHttpUtils.post().headers(headers).url(url).params(data).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dismissDialog();
                    analyzeError(e);
                    onResponseListener.error("请求失败", -1);
                }

                @Override
                public void onResponse(String s, int i) {
                    dismissDialog();
                    MyPublic.log(s);
                    try {
                        // Any body that parses as a JSON object reaches success, {"code":0}
                        // included; only unparsable text yields error -1.
                        onResponseListener.success(new JSONObject(s));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onResponseListener.error("请求失败", -1);
                    }
                }
            });
        } else {
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    /**
     * 数据分析
     */
    private void analyzeData(String url, String s, OnResponseListener onResponseListener) {
        // Logs the reply, closes the dialog, then dispatches on the integer code field of a JSON
        // object reply.
        MyPublic.log("url:" + url);
        MyPublic.log(s);
        dismissDialog();
        // A shape check only: a body with leading or trailing whitespace, or a JSON array, fails
        // it, and then only a toast appears and the listener gets no callback.
        if (s.startsWith("{") && s.endsWith("}")) {
            JSONObject json = null;
            try {
                json = new JSONObject(s);
                // optInt gives 0 when code is missing or not a number, so such a reply takes the
                // code 0 branch.
                int code = json.optInt("code");
                if (code == 1) {
                    onResponseListener.success(json);
                } else if (code == -1) {
                    // The listener is not called here, so the caller gets neither success nor
                    // error for this reply.
                    loginAgain();
                } else if (code == 0) {
                    ToastView.setToasd(context, "请求失败");
                    onResponseListener.error("请求失败", code);
                } else {
                    // Any other code, e.g. {"code":3,"message":"x"}, toasts x and reports
                    // error("x", 3); a missing message gives an empty string.
                    String msg = json.optString("message");
                    ToastView.setToasd(context, msg);
                    onResponseListener.error(msg, code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onResponseListener.error("请求失败", -1);
            }
        } else {
            ToastView.setToasd(context, "无法连接网络，请稍后重试");
        }
    }

    /**
     * Opens the login screen only while istoLogin is true, and the flag is cleared on entry, so
     * several code -1 replies lead to a single redirect. The casts require context to be an
     * Activity.
     */
    public void loginAgain() {
        if (MyStaticData.istoLogin) {
            MyStaticData.istoLogin = false;
            MyPublic.log("isTakeLogin");
            // Drops the push-service account binding before leaving for the login screen.
            CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
            pushService.unbindAccount();
            //返回登录
            Intent intentLogin = new Intent();
            intentLogin.setClass(context, LoginActivity.class);
            // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
            // closed instead of a new copy being stacked on top.
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).finish();
            context.startActivity(intentLogin);
            ((Activity) context).overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Shows only when not already showing, so overlapping requests share one dialog, and the first
     * reply to arrive closes it.
     */
    public void showDialog() {
        if (myDialog != null) {
            if (!myDialog.isShowing()) {
                myDialog.show();
            }
        }
    }

    public void dismissDialog() {
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }

    /**
     * The Wi-Fi check comes first, so a timeout on such a network gets the Wi-Fi message; any
     * other exception is only logged.
     */
    public void analyzeError(Exception e) {
        // The name is compared with a leading double quote, which is how Android reports an SSID
        // that is valid text.
        if (BaseApplication.getWifiName().startsWith("\"MivoRio_")) {
            ToastView.setToasd(context, "无法连接网络，当前连接WiFi为" + BaseApplication.getWifiName() + ",请调试后重试");
        } else if (e instanceof SocketTimeoutException) {
            ToastView.setToasd(context, "请求服务器超时");
        } else {
            MyPublic.log(e.toString());
        }
    }
}
