/*
 * Serializable server version record: a version string, a forceUpgrade flag kept as text, content
 * text and a download url.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 4278939840391375169L;
    private String version;
    private String forceUpgrade;
    private String content;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getForceUpgrade() {
        return forceUpgrade;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

}
