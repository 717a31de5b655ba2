/* Stand-in for Alibaba cloud push (not served on Maven Central), a local stand-in: only the members this app calls, written from its callers. */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class AlibabaSDK {

    public static void asyncInit(Context context, InitResultCallback callback) {
        callback.onSuccess();
    }

    /** 只提供推送服务：与 PushServiceFactory.getCloudPushService() 是同一个实例 */
    public static <T> T getService(Class<T> type) {
        return type.cast(PushServiceFactory.getCloudPushService());
    }
}
