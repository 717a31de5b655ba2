/* Stand-in for Umeng analytics, a no-op: Maven Central serves it (com.umeng.umsdk:analytics 7.5.4 with common 1.5.4), but the common library it needs fails the JVM bytecode verifier, so Robolectric cannot load them. Only the members this app calls, written from its callers. */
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
