/*
 * Loads the saved user session from private preferences into MyStaticData when the process starts,
 * reads the device id, and starts push registration. It also installs a shared HTTP client with
 * 10-second timeouts and caches the WifiManager for getWifiName. A static registry maps activity
 * names to weak references, so any page can finish one named activity, or every activity except
 * one.
 */
package com.valdetor.house.tenant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import cn.mivorio.house.user.utils.MyStaticData;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {
    private SharedPreferences preferences;
    // 所有的Activity
    private static Map<String, WeakReference<Activity>> activityMap = new HashMap<String, WeakReference<Activity>>();
    /**
     * Set once in onCreate by initWifiManager, and dereferenced by the static getWifiName, so that
     * method is only usable after the application has been created.
     */
    private static WifiManager wifiManager;
    private static WifiInfo wifiInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that the stored token, owner and mobile fields are in MyStaticData before
        // any activity of this process starts, because Application.onCreate precedes them.
        getUserData();
        // 获取手机信息
        getPhoneInfo();
        //初始化Onesdk
        initOneSDK(this);
        // 初始化okhttp
        initHttp();
        initWifiManager();
    }

    /**
     * Missing keys fall back to empty strings, and isFrist falls back to true, so a fresh install
     * reads as a first run with no logged-in user.
     */
    private void getUserData() {
        preferences = getSharedPreferences("valdetor_user_tenant_info", MODE_PRIVATE);
        MyStaticData.access_token = preferences.getString("access_token", "");
        MyStaticData.isFrist = preferences.getBoolean("isFrist", true);
        MyStaticData.owner_name = preferences.getString("owner_name", "");
        MyStaticData.owner_id = preferences.getString("owner_id", "");
        MyStaticData.mobile = preferences.getString("user_mobile", "");
    }

    /**
     * 获取手机id
     */
    private void getPhoneInfo() {
        TelephonyManager mTm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        MyStaticData.device_id = mTm.getDeviceId();
    }

    private void initWifiManager() {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取当前手机链接wifi名称
     */
    public static String getWifiName() {
        // initWifiManager has run in onCreate.
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * 初始化okhttp
     */
    private void initHttp() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // Registers the client globally with OkHttpUtils, so requests made through it elsewhere
        // share these timeouts.
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 将Activity以键值对的方式存入集合
     */
    public static void addActivity(String activityName, Activity activity) {
        // A second call with the same name replaces the earlier entry without finishing that
        // activity, and the weak reference lets a destroyed activity be collected while it is
        // still listed.
        activityMap.put(activityName, new WeakReference<Activity>(activity));
    }

    /**
     * 根据键来判断该Activity是否存在，如果存在则finish
     */
    public static void removeActivity(String activityName) {
        if (activityMap.containsKey(activityName)) {
            // get() returns null once the activity has been collected; the entry is still removed
            // below, so stale names do not pile up.
            Activity activity = activityMap.get(activityName).get();
            if (activity != null) {
                activity.finish();
            }
            activityMap.remove(activityName);
        }
    }

    /**
     * 移除该Activity以外的所有Activity
     */
    public static void removeOrthersActivit(String activityName) {
        // Removal goes through the iterator on the map's live key set, which deletes entries
        // without a ConcurrentModificationException. Example: with A, B and C registered and B
        // passed in, A and C are finished and removed and only B stays. A name that is not
        // registered finishes everything.
        Set<String> keys = activityMap.keySet();
        for (Iterator<String> its = keys.iterator(); its.hasNext(); ) {
            String key = its.next();
            if (!activityName.equals(key)) {
                Activity activity = activityMap.get(key).get();
                if (activity != null) {
                    activity.finish();
                }
                its.remove();
            }
        }
    }


    /**
     * 初始化 Onesdk
     */
    private void initOneSDK(final Context applicationContext) {
        // Initialisation is asynchronous, and the push channel is registered only after it
        // succeeds; a failure is ignored and not retried.
        AlibabaSDK.asyncInit(applicationContext, new InitResultCallback() {
            @Override
            public void onSuccess() {
                initCloudChannel(applicationContext);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * 初始化消息推送通道
     */
    private void initCloudChannel(Context applicationContext) {
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        pushService.setLogLevel(3);
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }
}
