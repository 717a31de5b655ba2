/*
 * Serializable bank card record whose server fields are read through getters, with two client-side
 * flags that screens set directly.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

/**
 * 快捷支付银行卡信息
 */
public class BankInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 7151990920654238020L;
    /** 是否选中，是否为已绑定的卡（否则为“指定其他账户”一项），不是服务器字段 */
    public boolean isChoice;
    public boolean isHaving;
    private String id;
    private String bankNo;
    private String acctName;
    private String idNumber;

    public String getId() {
        return id;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getAcctName() {
        return acctName;
    }

    public String getIdNumber() {
        return idNumber;
    }

}
