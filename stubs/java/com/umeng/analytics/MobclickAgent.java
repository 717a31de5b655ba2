/* Stand-in for Umeng analytics (not served on Maven Central), a no-op: only the members this app calls, written from its callers. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
