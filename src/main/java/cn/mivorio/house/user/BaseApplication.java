/*
 * Sets up app-wide state once the process starts. Stored login data is copied from shared
 * preferences into MyStaticData, then push registration, the shared HTTP client, the Wi-Fi service
 * handle and the image loader are set up in that order. It also keeps a static map from class-name
 * strings to weak references of activities. Other screens use that map to close a given screen, or
 * every screen but one, by key. Static members such as getWifiName depend on onCreate having run
 * first.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 类 ： Application类
 * 功能：管理应用维度的状态和消息
 * 存储字段：【包括是否是第一次登录，用户的全局认证】
 */
public class BaseApplication extends Application {
    /**
     * Kept after getUserData opens the private valdetor_user_data file.
     */
    private SharedPreferences preferences;// 用户偏好设置

    //获取Wifi信息所需的成员变量
    private static WifiManager wifiManager;
    /**
     * Static so getWifiName can work without an instance; overwritten on each call.
     */
    private static WifiInfo wifiInfo;

    //软件运行结束时移除运行的每个界面Activity
    private static Map<String, WeakReference<Activity>> activityMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so the stored values are in MyStaticData before any activity is created.
        getUserData();
        initCloudChannel(this);
        initHttp();
        initWifiManager();
        initImageLoader();
        initUM();
    }

    private void initUM() {
    }

    /**
     * 读取本地保存的用户数据
     */
    private void getUserData() {
        // When a key is absent, the token defaults to empty and isFrist defaults to true.
        preferences = getSharedPreferences("valdetor_user_data", MODE_PRIVATE);
        // 获取当前用户认证
        MyStaticData.access_token = preferences.getString("access_token", "");
        // 是否第一次登录
        MyStaticData.isFrist = preferences.getBoolean("isFrist", true);
        // 获取当前用户信息
        MyStaticData.owner_name = preferences.getString("owner_name", "");
        MyStaticData.owner_id = preferences.getString("owner_id", "");
        MyStaticData.mobile = preferences.getString("user_mobile", "");
    }

    private void initWifiManager() {
        // 获取WIFI管理服务
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获得当前网络名称、
     *
     * @return
     */
    public static String getWifiName() {
        // Requires initWifiManager to have run; the connection info is fetched fresh on each call.
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * 初始化网络请求客户端
     */
    private void initHttp() {
        // Connect and read each time out after 10,000 ms, that is 10 seconds, for the client
        // handed to OkHttpUtils.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 添加一个activity到管理中
     *
     * @param className
     * @param activity
     */
    public static void addActivity(String className, Activity activity) {
        // Keys are class-name strings chosen by the caller, and adding the same key again replaces
        // the earlier entry. The weak reference lets a finished activity be collected even if it
        // was never removed.
        activityMap.put(className, new WeakReference<Activity>(activity));// 存入对象，建立弱引用
    }

    /**
     * 向Activity管理器中移除一个对象
     *
     * @param className
     */
    public static void removeActivity(String className) {
        // 如果包含这个键
        if (activityMap.containsKey(className)) {
            // 强引用活了过来。
            Activity activity = activityMap.get(className).get();
            // The activity may already have been collected; in that case only the key is dropped.
            if (activity != null) {
                activity.finish();
            }
            // 移除对应键值
            activityMap.remove(className);
        }
    }

    /**
     * 移除出不该的的其他所有界面
     *
     * @param thisName
     */
    public static void removeOrthersActivit(String thisName) {
        // 复制一份键集合，避免遍历时修改原集合
        Set<String> set = new HashSet<>(activityMap.keySet());
        // Every key except thisName is finished and removed. thisName must be non-null, because
        // equals is called on it.
        for (Iterator<String> its = set.iterator(); its.hasNext(); ) {
            String string = its.next();
            if (!thisName.equals(string)) {
                removeActivity(string);
            }
        }
    }

    /*-------------- 阿里云推送功能 推送功能 -------------------------*/
    private void initCloudChannel(Context applicationContext) {
        // The push SDK is initialised before the service is fetched and registered; the outcome is
        // only logged.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // 注册推送服务
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                MyPublic.log("注册成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                MyPublic.log("失败:" + errorMessage);
            }
        });
    }

    /**
     * 初始化图片加载工具
     */
    private void initImageLoader() {
        //设置参数
        File file = new File(getExternalCacheDir(), "cache_image");
        // Uses 5 loader threads at priority 3 and a usage-frequency memory cache capped at 4 *
        // 1024 * 1024 = 4,194,304 bytes. Newest requests are served first (LIFO). The disk cache
        // has no size limit and lives in the cache_image folder of the external cache directory.
        // Downloads use a 5 s connect timeout and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                //设置线程优先级，会影响图片的加载速度
                .threadPoolSize(5)
                .threadPriority(3)
                //去除缓存加载的多级排序控制
                .denyCacheImageMultipleSizesInMemory()
                //添加基于存活频率的内存缓存
                .memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
                //设置缓存的内存，超出了会删除某些缓存
                .memoryCacheSize(4 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                //添加自定义硬盘缓存
                .diskCache(new UnlimitedDiskCache(file))
                //添加图片加载请求时的一些参数
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                //Log日志输出
                .writeDebugLogs()
                .build();
        //初始化
        ImageLoader.getInstance().init(config);
    }
}
