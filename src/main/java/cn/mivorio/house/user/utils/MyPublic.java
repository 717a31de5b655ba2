/*
 * Static helpers for logging, empty checks, mobile masking and version comparison; compareVersion
 * builds on stringToDouble.
 */
package cn.mivorio.house.user.utils;

import android.content.Context;
import android.util.Log;

/**
 * 公共方法
 */
public class MyPublic {

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.i.
        Log.i("mivorio", String.valueOf(msg));
    }

    /** null 或 "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 11 位手机号隐藏中间 4 位：138****1234；其他原样返回 */
    public static String encyMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** 不是数字时为 0 */
    public static double stringToDouble(String str) {
        try {
            // Null input throws inside parseDouble and is caught as well, so it also gives 0.
            return Double.parseDouble(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /** version 比已安装的 versionName 新时为 true，逐段比较数字，如 1.0.10 比 1.0.9 新 */
    public static boolean compareVersion(Context context, String version) {
        try {
            String[] local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
            String[] remote = version.split("\\.");
            // Missing segments count as 0, and non-numeric segments also count as 0. Local 1.2
            // against 1.2.0 compares equal and gives false, and local 2.1 against 2.a gives false.
            // A null version fails in split and ends in false.
            for (int i = 0; i < Math.max(local.length, remote.length); i++) {
                double l = i < local.length ? stringToDouble(local[i]) : 0;
                double r = i < remote.length ? stringToDouble(remote[i]) : 0;
                if (l != r) {
                    return r > l;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
