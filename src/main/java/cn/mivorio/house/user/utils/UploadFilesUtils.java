/*
 * Builds an OSS client pointed at the host of MyUrl.key, forced into path-style addressing, and
 * exposes it in the public oss field for uploads.
 */
package cn.mivorio.house.user.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

import java.net.URI;
import java.util.Collections;

/**
 * 文件上传的 OSS 客户端。endpoint 是 MyUrl.key 的 scheme://host[:port]，
 * 对象按路径方式上传：PUT {endpoint}/{bucket}/{object}。
 */
public class UploadFilesUtils {

    public OSS oss;

    public UploadFilesUtils(Context context) {
        URI server = URI.create(MyUrl.key);
        // Keeps only scheme, host and port, dropping any path in the key. An absent port, reported
        // as -1, adds no :port suffix.
        String endpoint = server.getScheme() + "://" + server.getHost() + (server.getPort() == -1 ? "" : ":" + server.getPort());
        ClientConfiguration conf = new ClientConfiguration();
        // 任何主机（含 localhost 这类域名）都用路径方式，不把 bucket 放进域名
        conf.setCustomCnameExcludeList(Collections.singletonList(server.getHost()));
        conf.setPathStyleAccessEnable(true);
        oss = new OSSClient(context, endpoint, new OSSPlainTextAKSKCredentialProvider("mivorio-key", "mivorio-secret"), conf);
    }
}
