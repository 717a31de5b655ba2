/* Stand-in for okhttputils (com.zhy:okhttputils, not served on Maven Central), over okhttp3: only the members this app calls, written from its callers. */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    static OkHttpClient client;

    /** 所有请求共用的 OkHttpClient */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
