/* Stand-in for the com.lipo helper library (not served on Maven Central): only the members this app calls, written from its callers. */
package com.lipo.views;

import android.content.Context;
import android.widget.Toast;

public class ToastView {

    /** 显示一个短提示 */
    public static void setToasd(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
