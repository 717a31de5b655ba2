/*
 * Serializable notice with a title, text content and a url, exposed through getters only.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

/**
 * 通知公告
 */
public class NotificationInfo implements Serializable {

    private static final long serialVersionUID = 6531293803249204144L;
    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

}
