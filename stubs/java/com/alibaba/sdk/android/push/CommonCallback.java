/* Stand-in for Alibaba cloud push (not served on Maven Central), a local stand-in: only the members this app calls, written from its callers. */
package com.alibaba.sdk.android.push;

/** 推送操作的回调；调用方可覆写 onSuccess(String) 或 onSuccess() */
public abstract class CommonCallback {

    public void onSuccess(String response) {
        onSuccess();
    }

    public void onSuccess() {
    }

    public abstract void onFailed(String errorCode, String errorMessage);
}
