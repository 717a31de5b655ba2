/* Stand-in for Alibaba cloud push (not served on Maven Central), a local stand-in: only the members this app calls, written from its callers. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

/**
 * Unlike the Alibaba SDK, this contacts no push server: register, bind and unbind succeed at once,
 * and callbacks get an empty response.
 */
public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService() {

        /** 当前绑定的账号，没有时为 null */
        private String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            callback.onSuccess("");
        }

        @Override
        public void setLogLevel(int level) {
        }

        @Override
        public void bindAccount(String account) {
            this.account = account;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            bindAccount(account);
            callback.onSuccess("");
        }

        @Override
        public void unbindAccount() {
            account = null;
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            unbindAccount();
            callback.onSuccess("");
        }
    };

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
