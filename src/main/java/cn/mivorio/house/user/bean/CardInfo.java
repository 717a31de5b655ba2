/*
 * Serializable card record with an id, an external code shown as the card number, a status code
 * and a balance, all kept as strings.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

/**
 * 卡片信息
 */
public class CardInfo implements Serializable {

    private static final long serialVersionUID = 8703917701528978096L;
    private String id;
    private String outCode;
    private String status;
    private String balance;

    public String getId() {
        return id;
    }

    public String getOutCode() {
        return outCode;
    }

    public String getStatus() {
        return status;
    }

    public String getBalance() {
        return balance;
    }

}
