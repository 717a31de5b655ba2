/*
 * Serializable account profile with username, real name, mobile, grender, qq, email, idNumber and
 * an avatar string, all read-only through getters.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

/**
 * 用户信息（账号信息、我的、二维码）
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 8439154161693500906L;
    private String username;
    private String realname;
    private String mobile;
    private String grender;
    private String qq;
    private String email;
    private String idNumber;
    /**
     * When the avatar is given to MyImageLoader.loaderHeader, a null or empty value shows the
     * launcher icon.
     */
    private String avatar;

    public String getUsername() {
        return username;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGrender() {
        return grender;
    }

    public String getQq() {
        return qq;
    }

    public String getEmail() {
        return email;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getAvatar() {
        return avatar;
    }

}
