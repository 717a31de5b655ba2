/* Stand-in for okhttputils (com.zhy:okhttputils, not served on Maven Central), over okhttp3: only the members this app calls, written from its callers. */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
