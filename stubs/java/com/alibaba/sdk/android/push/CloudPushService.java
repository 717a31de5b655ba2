/* Stand-in for Alibaba cloud push (not served on Maven Central), a local stand-in: only the members this app calls, written from its callers. */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    void setLogLevel(int level);

    void bindAccount(String account);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount();

    void unbindAccount(CommonCallback callback);
}
