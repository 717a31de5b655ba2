/*
 * Holds app-wide mutable state in public static fields, plus fixed lookup tables that turn numeric
 * codes sent as strings into Chinese display labels.
 */
package cn.mivorio.house.user.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 静态数据
 */
public class MyStaticData {

    /**
     * Read by MyHttpConn, which sends it only when it is not null, empty or the literal text null.
     */
    public static String access_token="";
    public static boolean isFrist = true;
    public static boolean isVersionFrist = true;
    public static String device_id = "";
    public static String owner_name = "";
    public static String owner_id = "";
    public static String mobile = "";

    /**
     * Gate for MyHttpConn.loginAgain, which sets it false on the first redirect so later
     * expired-session replies do not open the login screen again.
     */
    public static boolean istoLogin = true;
    public static final int pageNum = 11;
    public static String push_task_id = "";

    /**
     * Installed versionName, set by MainActivity.onCreate; APPUploadHelper sends it to the version check.
     */
    public static String version_name = "";
    /**
     * True while DownloadService downloads the new apk.
     */
    public static boolean isDowning = false;
    public static String head_avatar = "";

    /**
     * Keys are strings, so look-ups need "0" rather than 0; an unknown code gives null from get.
     */
    public static Map<String,String> rentMap = new HashMap<String,String>();
    static {
        rentMap.put("0", "整租");
        rentMap.put("1", "分租");
    }

    public static Map<String,String> sexMap = new HashMap<String,String>();
    static {
        sexMap.put("1", "男");
        sexMap.put("2", "女");
    }

    public static Map<String,String> cardTaskMap = new HashMap<String,String>();
    static {
        cardTaskMap.put("0", "开卡");
        cardTaskMap.put("1", "充值");
        cardTaskMap.put("2", "退卡");
    }

    /**
     * Only codes 1 and 3 have labels here; any other status maps to null.
     */
    public static Map<String,String> cardStatusMap = new HashMap<String,String>();
    static {
        cardStatusMap.put("1", "正在使用");
        cardStatusMap.put("3", "已禁用");
    }

    /**
     * Pay types as CardRechargeActivity sends them.
     */
    public static Map<String,String> payWayMap = new HashMap<String,String>();
    static {
        payWayMap.put("0", "房东代收");
        payWayMap.put("2", "银行卡快捷支付");
        payWayMap.put("3", "微信支付");
    }

}
