/* Stand-in for Alibaba cloud push (not served on Maven Central), a local stand-in: only the members this app calls, written from its callers. */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
