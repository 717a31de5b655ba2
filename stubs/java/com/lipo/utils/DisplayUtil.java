/* Stand-in for the com.lipo helper library (not served on Maven Central): only the members this app calls, written from its callers. */
package com.lipo.utils;

import android.content.Context;

public class DisplayUtil {

    /** dip 转 px */
    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
