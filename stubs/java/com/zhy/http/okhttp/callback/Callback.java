/* Stand-in for okhttputils (com.zhy:okhttputils, not served on Maven Central), over okhttp3: only the members this app calls, written from its callers. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** 在请求线程里把响应转换成结果 */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** 下载进度（主线程） */
    public void inProgress(float progress, long total, int id) {
    }
}
