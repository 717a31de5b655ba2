/*
 * Serializable, read-only record of one card writing task: card number, type and status codes,
 * private and public amounts, add and end times, names, pay type, remark and review result, all
 * held as strings.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

/**
 * 写卡任务信息
 */
public class CardTaskInfo implements Serializable {

    private static final long serialVersionUID = 6834799229740259582L;
    private String id;
    private String cardOutNo;
    private String type;
    private String status;
    /**
     * Amounts stay text. MyPublic.stringToDouble turns "12.50" into 12.5 and gives 0 for null or
     * non-numeric values.
     */
    private String privateAmount;
    private String publicAmount;
    private String addtime;
    private String endtime;
    private String ownerName;
    private String username;
    private String payType;
    private String remark;
    /**
     * reviewStatus and reviewResponse are separate from status, so a task carries both its own
     * state and its review outcome.
     */
    private String reviewStatus;
    private String reviewResponse;

    public String getId() {
        return id;
    }

    public String getCardOutNo() {
        return cardOutNo;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getPrivateAmount() {
        return privateAmount;
    }

    public String getPublicAmount() {
        return publicAmount;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getUsername() {
        return username;
    }

    public String getPayType() {
        return payType;
    }

    public String getRemark() {
        return remark;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public String getReviewResponse() {
        return reviewResponse;
    }

}
