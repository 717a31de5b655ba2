/* Stand-in for the LianLian Pay SDK helpers (not served on Maven Central), which never pay: only the members this app calls, written from its callers. */
package cn.mivorio.house.user.lianlianpay;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {

    /** 字符串转 JSON，解析失败时为空对象 */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void showDialog(Context context, String title, String message, int icon) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon)
                .setPositiveButton("确定", null).show();
    }
}
