/* Stand-in for okhttputils (com.zhy:okhttputils, not served on Maven Central), over okhttp3: only the members this app calls, written from its callers. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    public abstract RequestCall build();

    protected Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return builder;
    }
}
